/*
 * Runs the admin password update for a lock using PasswordEditText fields; the key is read from
 * the arguments under "extra_key". onViewCreated sets hints and shows a specification note for
 * type-0 keys whose mac is not in the BLE name list from Utils. Confirm checks the old password,
 * the lengths of both passwords and the repeat in order, showing a toast for the first failure. It
 * then requires Bluetooth, shows progress and calls updateAdminPassword. On success it shows a
 * toast, goes back and posts KeyErrorResult; on error it shows the message for the failure code.
 */
package com.dorsario.lock.key;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.views.PasswordEditText;

/**
 * 修改配对密码
 */
public class KeyUpdatePasswordFragment extends BaseFragment {
    /**
     * Read in onViewCreated and dereferenced without a null check there, so the caller must supply
     * a KeyBean under "extra_key".
     */
    private KeyBean keyBean;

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
        keyBean = (KeyBean) getArguments().getParcelable("extra_key");

        oldPasswordView = (PasswordEditText) view.findViewById(R.id.key_update_password_pe_old_pwd);
        oldPasswordView.setHintRes(R.string.pair_menu_password);

        newPasswordView = (PasswordEditText) view.findViewById(R.id.key_update_password_pe_new_pwd);
        // The new and repeat fields reuse the length and repeat error strings as their hints.
        newPasswordView.setHintRes(R.string.pair_error_hint_password_length);

        rePasswordView = (PasswordEditText) view.findViewById(R.id.key_update_password_pe_re_pwd);
        rePasswordView.setHintRes(R.string.pair_error_hint_re_password);

        view.findViewById(R.id.key_update_password_btn_confirm).setOnClickListener(v -> onConfirmClick(v));

        // Example: a key with type 0 whose mac is not in the list shows the note. Any other key
        // leaves the note's visibility as the layout defines it.
        if (keyBean.type == 0 && !Utils.isInBleNameList(getContext(), keyBean.mac)) {
            view.findViewById(R.id.key_update_tv_specification).setVisibility(View.VISIBLE);
        }
    }

    final void onConfirmClick(final View view){submitPassword();}
    private void submitPassword(){
        final String oldPassword = oldPasswordView.getText().toString();
        final String newPassword = newPasswordView.getText().toString();
        String rePassword = rePasswordView.getText().toString().trim();

        // Example: old "123456", new "654321" and repeat "654321 " pass every check, because only
        // the repeat is trimmed; new "65432" fails the length check first.
        if (TextUtils.isEmpty(oldPassword)) {
            showToast(R.string.key_update_error_hint_old_pwd);
        } else {
            if (oldPassword.length() != 6) {
                showToast(R.string.key_update_error_hint_old_pwd_length);
            } else {
                if (TextUtils.isEmpty(newPassword) || newPassword.length() != 6) {
                    showToast(R.string.pair_error_hint_password_length);
                } else {
                    if (!newPassword.equals(rePassword)) {
                        showToast(R.string.pair_error_hint_re_password);
                    } else {
                        // With Bluetooth off, the dialog is shown and nothing is sent.
                        if (!OpenDoorChecker.isBluetoothEnabled()) {
                            OpenDoorChecker.showBluetoothDialog(getActivity());
                            return;
                        }

                        showWaitingProgress(getString(R.string.key_update_pwd_hint_updating));

                        // Both callbacks switch to the UI thread and do nothing once the fragment
                        // has no activity. The onResponse path is the success.
                        LockManager.getInstance(getContext()).updateAdminPassword(keyBean.mac, oldPassword, newPassword, new LockCallback() {
                            @Override
                            public void onResponse(LockResult result) {
                                if (getActivity() != null) getActivity().runOnUiThread(() -> onPasswordUpdated());
                            }
                            final void onPasswordUpdated(){
                                dismissWaitingProgress();
                                showToast(R.string.key_update_pwd_hint_success);
                                getActivity().onBackPressed();
                                // Posted after leaving the screen, so event bus subscribers learn
                                // the admin password changed.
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
}
