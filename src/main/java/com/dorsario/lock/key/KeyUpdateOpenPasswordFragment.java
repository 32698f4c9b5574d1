/*
 * Changes the door-opening password stored on a lock. start saves the key in a static field and
 * launches this fragment inside TitleBarFragmentActivity with no arguments, so the lock's mac is
 * read from that field. The confirm button reads three fields. When the old and new passwords are
 * non-empty and the new one equals the trimmed repeat, it checks Bluetooth, shows a progress
 * indicator and asks LockManager to update the user password. The callback dismisses the progress,
 * then either shows success and goes back or shows the message for the failure code.
 */
package com.dorsario.lock.key;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.views.PasswordEditText;

/**
 * 修改开门密码
 */
public class KeyUpdateOpenPasswordFragment extends BaseFragment {
    /**
     * Static so start can hand the key across the activity launch. It is shared by every instance
     * and keeps its value until the next start call.
     */
    private static KeyBean keyBean;

    public static void start(Context context, KeyBean keyBean) {
        KeyUpdateOpenPasswordFragment.keyBean = keyBean;

        Intent intent = TitleBarFragmentActivity.createIntent(context, context.getString(R.string.key_update_open_pwd_title),
                null, KeyUpdateOpenPasswordFragment.class);
        context.startActivity(intent);
    }

    private PasswordEditText oldPasswordView;
    private PasswordEditText newPasswordView;
    private PasswordEditText rePasswordView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_update_password, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        oldPasswordView = (PasswordEditText) view.findViewById(R.id.key_update_password_pe_old_pwd);
        oldPasswordView.setHintRes(R.string.pair_menu_password);

        newPasswordView = (PasswordEditText) view.findViewById(R.id.key_update_password_pe_new_pwd);
        newPasswordView.setHintRes(R.string.key_update_hint_open_new_pwd);

        rePasswordView = (PasswordEditText) view.findViewById(R.id.key_update_password_pe_re_pwd);
        rePasswordView.setHintRes(R.string.key_update_hint_open_re_pwd);

        view.findViewById(R.id.key_update_password_btn_confirm).setOnClickListener(v -> onConfirmClick(v));
    }
    final void onConfirmClick(final View view){submitPassword();}
    private void submitPassword(){
        String oldPassword = oldPasswordView.getText().toString();
        String newPassword = newPasswordView.getText().toString();
        // Only the repeat field is trimmed. So "123456 " in the repeat field matches a new
        // password of "123456", but a trailing space in the new field causes a mismatch.
        String rePassword = rePasswordView.getText().toString().trim();

        // If any of these conditions fails, nothing happens and no toast is shown.
        if (!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword) && newPassword.equals(rePassword)) {
            if (!OpenDoorChecker.isBluetoothEnabled()) {
                OpenDoorChecker.showBluetoothDialog(getActivity());
                return;
            }
            // Without a key there is no mac to address, so the screen closes instead of sending
            // anything.
            if (keyBean == null) {
                getActivity().finish();
                return;
            }

            showWaitingProgress(getString(R.string.key_update_pwd_hint_updating));

            // Both callbacks switch to the UI thread and do nothing once the fragment has no
            // activity. The onResponse path shows the success toast and closes the screen.
            LockManager.getInstance(getContext()).updateUserPassword(keyBean.mac, oldPassword, newPassword, new LockCallback() {
                @Override
                public void onResponse(LockResult result) {
                    // The activity is captured once, so the check and the UI-thread work both use
                    // the same reference.
                    FragmentActivity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(() -> onPasswordUpdated(activity));
                }
                final void onPasswordUpdated(FragmentActivity activity){
                    dismissWaitingProgress();
                    showToast(R.string.key_update_pwd_hint_success);
                    activity.onBackPressed();
                }
                @Override
                public void onError(int failedCode) {
                    FragmentActivity activity = getActivity();
                    if (activity != null)
                        activity.runOnUiThread(() -> showError(failedCode, activity));
                }
                final void showError(int failedCode,FragmentActivity activity){
                    dismissWaitingProgress();
                    // The error text comes from LockResult for the given failure code.
                    ToastUtils.show(LockResult.getErrorMessage(getContext(), failedCode), activity);
                }
            });
        }
    }
    final void showToast(int id){ToastUtils.show(getString(id), getContext());}
}
