/*
 * Applies for admin rights on a lock the user already holds a key for, by pairing with the lock
 * using a password the user enters. launch passes the key; onViewCreated looks up the lock record
 * in KeyDatabase by MAC and leaves if the key or the record is missing. Pressing next validates
 * the password, re-reads the lock record, asks the open API whether the device is registered, and
 * then submitApply starts LockManager.pairLock with this fragment as the LockCallback. onResponse
 * stores the returned key locally and finishes; onError maps specific codes to dialogs, one of
 * which takes a new password and retries. Cancelling the loading dialog, or destroying the view,
 * cancels the lock connection.
 */
package com.dorsario.lock.key;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.helper.DisplayUtils;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.lock.library.LockCallback;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.db.KeyDatabase;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ApiClient;

import rx.functions.Action1;

/**
 * <p>申请锁的管理员权限</p>
 */
public class KeyDeviceApplyManageFragment extends BaseFragment
        implements DialogInterface.OnCancelListener, View.OnClickListener, LockCallback {

    private KeyBean keyBean;
    private PairLockResponse lock;
    private EditText passwordInput;
    private ImageView showPwdToggle;
    /**
     * Current show or hide state of the password field, flipped by the eye icon.
     */
    private boolean passwordVisible = false;
    /**
     * Current user, whose phone number is sent along with the pairing request.
     */
    private DBUser user;

    /**
     * 打开申请管理页面
     */
    public static void launch(Context context, KeyBean keyBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra.key_bean", keyBean);
        context.startActivity(TitleBarFragmentActivity.createIntent(
                context, "申请管理", bundle, KeyDeviceApplyManageFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_device_apply_manage, container, false);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing key finishes the activity at once; a missing lock record goes back through
        // onBackPressed without wiring up the views.
        keyBean = getArguments().getParcelable("extra.key_bean");
        if (keyBean == null) {
            getActivity().finish();
            return;
        }

        lock = KeyDatabase.getInstance(getContext()).findById(keyBean.mac);
        if (lock == null) {
            getActivity().onBackPressed();
        } else {
            user = UserSession.getCurrentUser(getContext());

            TextView mNameTv = (TextView) view.findViewById(R.id.tv_lock_name);
            mNameTv.setText(keyBean.name);

            showPwdToggle = (ImageView) view.findViewById(R.id.iv_show_pwd);
            showPwdToggle.setOnClickListener(this);
            view.findViewById(R.id.btn_next).setOnClickListener(this);

            passwordInput = (EditText) view.findViewById(R.id.et_pwd);
            // Applies the initial hidden state so the field masks its text from the start.
            updatePasswordVisibility(passwordVisible);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Empty and too-short passwords get different toasts, so "" shows pwd_needed and
                // "12345" shows wrong_pwd. The lock record is re-read before applying, so the
                // secret used comes from the current database state.
                String password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(getString(R.string.pwd_needed), getActivity());
                } else if (password.length() < 6) {
                    ToastUtils.showToast(getString(R.string.wrong_pwd), getActivity());
                } else {
                    lock = KeyDatabase.getInstance(getContext()).findById(keyBean.mac);
                    checkDeviceAndApply();
                }
                break;
            case R.id.iv_show_pwd:
                passwordVisible = !passwordVisible;
                updatePasswordVisibility(passwordVisible);
                break;
        }
    }

    /**
     * Plain text is shown with HideReturnsTransformationMethod and masked with
     * PasswordTransformationMethod; the cursor is then moved to the end of the text.
     */
    private void updatePasswordVisibility(boolean visibility) {
        if (visibility) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPwdToggle.setImageResource(R.drawable.ic_pwd_show);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPwdToggle.setImageResource(R.drawable.ic_pwd_hide);
        }
        passwordInput.setSelection(passwordInput.length());
    }

    private void checkDeviceAndApply() {
        // The MAC is sent with its colons removed, so "AA:BB:CC" becomes "AABBCC". A null result
        // means the device is not registered and only shows a toast; otherwise submitApply is
        // posted to the input view and skipped if the fragment has no activity by then.
        subscribe(ApiClient.getInstance().getOpenApiService().queryDevice(
                keyBean.mac.replace(":", ""), "YOUR_APP_KEY"),
                new Action1<Object>() {
                    @Override
                    public void call(Object object) {
                        if (object == null) {
                            ToastUtils.showToast("设备未注册", getActivity());
                        } else {
                            passwordInput.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null)
                                        submitApply(lock.getSecret());
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 申请锁的管理权限
     *
     * @param secret 获取权限时用的密钥
     */
    private void submitApply(String secret) {
        // Hides the keyboard and shows a cancelable loading dialog whose cancel reaches onCancel.
        // The lock's result arrives through onResponse or onError.
        DisplayUtils.hideKeyboard(getActivity());

        showLoadingCancelable("正在申请...", this);

        String password = passwordInput.getText().toString();
        // The current user's phone goes with the fixed "+86" prefix. The callbacks land in
        // onResponse and onError.
        LockManager.getInstance(getContext()).pairLock(keyBean.name,
                keyBean.mac, "+86", user.getPhone(), password, secret, "", true, this);
    }

    /**
     * Cancelling the loading dialog aborts the pending connection to this lock.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        LockManager.getInstance(getContext()).cancelConnection(keyBean.mac);
    }

    /**
     * 申请管理权之后，保存在本地数据库
     *
     * @param pairLockResponse 申请管理员之后，返回的PairLockResponse
     */
    private void saveKeyFromApply(PairLockResponse pairLockResponse) {
        // Inserts the returned key, then posts a KeyErrorResult carrying a new KeyBean that has
        // only the new key id set.
        LockKeyDatabase.getInstance().insertRemoteKey(pairLockResponse);

        KeyErrorResult keyErrorResult = new KeyErrorResult();
        keyErrorResult.key = new KeyBean();
        keyErrorResult.key.id = pairLockResponse.getKeyId();
        EventBusHelper.getDefault().post(keyErrorResult);
    }

    @Override
    public void onResponse(LockResult lockResult) {
        // A null activity means the fragment is detached and the result is dropped; otherwise the
        // loading dialog is hidden and the success handling runs through runOnUiThread.
        if (getActivity() != null) {
            hideLoading();
            getActivity().runOnUiThread(() -> onApplySuccess(lockResult));
        }
    }

    void onApplySuccess(LockResult lockResult) {
        ToastUtils.showToast("申请成功", getActivity());
        // Casts the result to PairLockResponse, which pairLock's success result must be for this
        // to work.
        saveKeyFromApply((PairLockResponse) lockResult);
        getActivity().finish();
    }

    @Override
    public void onError(final int errorCode) {
        if (getActivity() != null) {
            hideLoading();
            // 4013 opens the admin-not-exist dialog and 4001 opens the password-changed dialog,
            // both posted through passwordInput; any other code shows the message LockResult gives
            // for it as a toast.
            if (errorCode == 4013) {
                passwordInput.post(new Runnable() {
                    @Override
                    public void run() {
                        showAdminNotExistDialog();
                    }
                });
            } else if (errorCode == 4001) {
                passwordInput.post(new Runnable() {
                    @Override
                    public void run() {
                        showPasswordChangedDialog();
                    }
                });
            } else {
                getActivity().runOnUiThread(() -> showErrorMessage(errorCode));
            }
        }
    }

    final void showErrorMessage(int errorCode) {
        ToastUtils.showToast(LockResult.getErrorMessage(getContext(), errorCode), getContext());
    }

    /**
     * 弹出修改密码对话框
     */
    private void showPasswordChangedDialog() {
        // Alert with only a positive button and a numeric input field for the new password; the
        // confirm click goes to onResetPasswordConfirmed.
        CustomDialog customDialog = new CustomDialog(getContext());
        customDialog.setTitle(R.string.alert);
        customDialog.setMessageRes(R.string.bt_pwd_changed);
        customDialog.setNegativeVisible(false);
        customDialog.setInput(getString(R.string.key_reset_edit_hint), 6);
        customDialog.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        customDialog.setPositiveButton(0, v -> onResetPasswordConfirmed(customDialog, v));
        customDialog.show();
    }

    /**
     * 修改密码对话框确认点击
     */
    final void onResetPasswordConfirmed(CustomDialog dialog, View v) {
        // The trimmed input must be exactly six digits: "123456" passes, "12345" or "12a456" gets
        // incorrect_password, and an empty string gets empty_password. On success it is stored as
        // the lock's password in KeyDatabase by MAC, the dialog closes, and submitApply runs again
        // with it.
        String newPassword = dialog.getEditText().getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtils.showToast(getString(R.string.empty_password), getActivity());
        } else if (newPassword != null && newPassword.matches("\\d{6}")) {
            KeyDatabase.getInstance(getActivity()).updatePassword(keyBean.mac, newPassword);
            dialog.dismiss();
            submitApply(newPassword);
        } else {
            ToastUtils.showToast(getString(R.string.incorrect_password), getActivity());
        }
    }

    /**
     * 弹出管理员不存在对话框
     */
    private void showAdminNotExistDialog() {
        // Informational only: the single positive button just closes the dialog.
        CustomDialog customDialog = new CustomDialog(getContext());
        customDialog.setTitle(R.string.alert);
        customDialog.setMessageRes(R.string.pwd_admin_not_exist);
        customDialog.setNegativeVisible(false);
        customDialog.setPositiveButton(0, v -> dismissDialog(customDialog, v));
        customDialog.show();
    }

    static void dismissDialog(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Cancels any pending connection to this lock before the view is destroyed, unless no key was
     * loaded.
     */
    @Override
    public void onDestroyView() {
        if (keyBean != null) {
            LockManager.getInstance(getActivity()).cancelConnection(keyBean.mac);
        }
        super.onDestroyView();
    }
}
