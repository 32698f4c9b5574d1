/*
 * Changes the admin pairing password of a lock; the key arrives as a Parcelable under "extra_key".
 * Confirm checks the fields in a fixed order and shows a toast for the first failure. If all
 * checks pass, it requires Bluetooth, hides the keyboard, shows a progress indicator and calls
 * updateAdminPassword. On success it shows a toast, goes back and posts a KeyErrorResult on the
 * event bus; on error it shows the message for the failure code. Destroying the view cancels the
 * LockManager connection for the key's mac.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.helper.DisplayUtils;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.lite.R;

/**
 * 修改配对密码
 */
public class KeyUpdatePairPasswordFragment extends BaseFragment {

    /**
     * Set in onViewCreated from the arguments. It stays null until then, or if the arguments hold
     * no key.
     */
    private KeyBean keyBean;

    /**
     * The key travels in the fragment arguments, which Android restores when the fragment is
     * recreated.
     */
    public static void start(Context context, KeyBean keyBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_key", keyBean);

        Intent intent = TitleBarFragmentActivity.createIntent(context, context.getString(R.string.key_update_pwd_title),
                bundle, KeyUpdatePairPasswordFragment.class);
        context.startActivity(intent);
    }

    private EditText oldPwdView;
    private EditText newPwdView;
    private EditText rePwdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_modify_pwd, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        keyBean = (KeyBean) getArguments().getParcelable("extra_key");

        oldPwdView = (EditText) view.findViewById(R.id.et_pwd);
        newPwdView = (EditText) view.findViewById(R.id.et_new_pwd);
        rePwdView = (EditText) view.findViewById(R.id.et_re_pwd);

        view.findViewById(R.id.btn_modify_user).setOnClickListener(v -> onConfirmClick(v));
    }

    final void onConfirmClick(final View view){submitPassword();}
    private void submitPassword(){
        final String oldPassword = oldPwdView.getText().toString();
        final String newPassword = newPwdView.getText().toString();
        String rePassword = rePwdView.getText().toString().trim();

        // Check order: old password empty, old password not 6 characters, new password empty or
        // not 6 characters, then repeat mismatch. Example: old "12345" gives the old-length toast;
        // old "123456" with new "1234567" gives the new-length toast.
        if (TextUtils.isEmpty(oldPassword)) {
            showToast(R.string.key_update_error_hint_old_pwd);
        } else {
            if (oldPassword.length() != 6) {
                showToast(R.string.key_update_error_hint_old_pwd_length);
            } else {
                if (TextUtils.isEmpty(newPassword) || newPassword.length() != 6) {
                    showToast(R.string.pair_error_hint_password_length);
                } else {
                    // Only the repeat is trimmed, so trailing spaces in the new field make the two
                    // values differ.
                    if (!newPassword.equals(rePassword)) {
                        showToast(R.string.pair_error_hint_re_password);
                    } else {
                        // With Bluetooth off, the dialog is shown and the method returns before
                        // any progress indicator appears.
                        if (!OpenDoorChecker.isBluetoothEnabled()) {
                            OpenDoorChecker.showBluetoothDialog(getActivity());
                            return;
                        }

                        DisplayUtils.hideSoftInput(getActivity());
                        showWaitingProgress(getString(R.string.key_update_pwd_hint_updating));
                        // Both callbacks switch to the UI thread and do nothing once the fragment
                        // has no activity. The onResponse path is the success.
                        LockManager.getInstance(getContext()).updateAdminPassword(keyBean.mac, oldPassword, newPassword, new LockCallback() {
                            @Override
                            public void onResponse(LockResult result) {
                                if (getActivity() != null) getActivity().runOnUiThread(() -> onPasswordUpdated());
                            }

                            // getActivity is called again here, inside the posted runnable. The
                            // KeyErrorResult is posted after onBackPressed so that subscribers
                            // elsewhere receive it.
                            final void onPasswordUpdated(){
                                dismissWaitingProgress();
                                showToast(R.string.key_update_pwd_hint_success);
                                getActivity().onBackPressed();
                                EventBusHelper.getInstance().post(new KeyErrorResult());
                            }

                            @Override
                            public void onError(int failedCode) {
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(() -> showError(failedCode));
                            }
                            final void showError(int failedCode){
                                dismissWaitingProgress();
                                ToastUtils.show(LockResult.getErrorMessage(getContext(), failedCode), getContext());
                            }
                        });
                    }
                }
            }
        }
    }

    final void showToast(int id){ToastUtils.show(getString(id), getContext());}

    /**
     * A null check lets a screen opened without a key close without calling LockManager.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyBean != null)
            LockManager.getInstance(getContext()).cancelConnection(keyBean.mac);
    }
}
