/*
 * Collects the door's admin password, checks it with the server through verifyDevicePassword and,
 * on success, replaces itself with the add-user screen. start packs the door id and mode into
 * arguments under "extra_key" and "extra_mode", and onViewCreated reads them back, so those keys
 * must stay in step. A button click validates the field, shows a waiting indicator and sends the
 * request. The success and error callbacks are package-private so the action classes built around
 * this fragment can reach them, and both hide the indicator again.
 */
package com.dorsario.lock.user.smartdoor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.ServiceManager;

/**
 * Asks for the smart door's admin password before a user can be added to it. Once the server
 * accepts it, the add-user screen opens in the mode the caller chose (0 from the key list, 1 a
 * quick temporary key).
 */
public class SmartDoorEnterPasswordFragment extends BaseFragment implements View.OnClickListener {

    private EditText passwordInput;
    private String doorId;
    private int mode;

    public static void start(Context context, String doorId, int mode) {
        Bundle args = new Bundle();
        args.putString("extra_key", doorId);
        args.putInt("extra_mode", mode);
        context.startActivity(TitleBarFragmentActivity.createIntent(context,
                context.getString(R.string.smart_door_enter_password), args, SmartDoorEnterPasswordFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smart_door_enter_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doorId = getArguments().getString("extra_key");
        mode = getArguments().getInt("extra_mode");
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An empty field is stopped here with a toast, so no request goes out and no waiting
        // indicator is left showing.
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getString(R.string.smart_door_password_empty), getContext());
            return;
        }
        showWaiting();
        sendRequest(ServiceManager.getInstance().getApiService().verifyDevicePassword(doorId, password),
                EnterPasswordStringAction.create(this), EnterPasswordErrorAction.create(this));
    }

    final void onPasswordEntered(String result) {
        hideLoading();
        SmartDoorAddUserFragment.start(getContext(), doorId, mode);
        // Finishing after starting the next screen drops this page from the back stack, so Back
        // from adding a user does not return to the password prompt.
        getActivity().finish();
    }

    final void showPasswordError(Throwable throwable) {
        hideLoading();
        // The rejected password is cleared before the error is shown, so the user types it afresh.
        passwordInput.setText("");
        handleError(throwable);
    }
}
