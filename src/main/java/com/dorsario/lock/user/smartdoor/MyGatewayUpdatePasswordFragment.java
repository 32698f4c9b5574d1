/*
 * Changes a gateway's password, either by typing the current six-digit password or by requesting
 * an SMS code and typing that in its place. The forgot link sends a code to the session phone
 * number. When the code is sent, the first field is given a new hint, focused with the keyboard
 * shown, codeSent is set and a 60-second countdown disables the link. Submit checks the lengths
 * and the confirmation, then calls editDevicePassword with the gateway MAC, and a reply equal to 1
 * returns to the previous screen.
 */
package com.dorsario.lock.user.smartdoor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.smartdoor.bean.SmartDeviceBean;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

/**
 * 网关修改密码
 */
public class MyGatewayUpdatePasswordFragment extends BaseFragment {


    private SmartDeviceBean device;

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText rePwdEdit;
    private TextView forgetPwdView;

    /**
     * Becomes true once a code is sent and is never reset, which changes how the first field is
     * read on submit.
     */
    private boolean codeSent = false;
    private String savedPassword;
    private LockApiService apiService;
    /**
     * Held so that stopCountdown can cancel the interval once it reaches tick 60.
     */
    private Subscription countdownSubscription;


    public static void start(Context context, SmartDeviceBean item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_key", item);
        String title = context.getString(R.string.key_update_pwd_title);
        context.startActivity(TitleBarFragmentActivity.createIntent(context, title, bundle, MyGatewayUpdatePasswordFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params on the XML root are not applied.
        return inflater.inflate(R.layout.fragment_key_modify_pwd, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        device = getArguments().getParcelable("extra_key");

        oldPwdEdit = (EditText) view.findViewById(R.id.et_pwd);
        newPwdEdit = (EditText) view.findViewById(R.id.et_new_pwd);
        rePwdEdit = (EditText) view.findViewById(R.id.et_re_pwd);
        forgetPwdView = (TextView) view.findViewById(R.id.tv_forget_pwd);

        forgetPwdView.setVisibility(View.VISIBLE);
        forgetPwdView.setOnClickListener(UpdatePasswordFirstClickListener.create(this));

        view.findViewById(R.id.btn_modify_user).setOnClickListener(UpdatePasswordSecondClickListener.create(this));

        apiService = ServiceManager.getInstance().getApiService();
    }

    final void onModifyClick(View view) {
        requestCode();
    }

    final void onSubmitClick(View view) {
        submitPassword();
    }

    /**
     * 发送验证码
     */
    private void requestCode() {
        // The number comes from the stored session phone and "86" is passed with it; success goes
        // to onCodeSent and failure to onCodeError.
        sendRequest(apiService.getPhoneCode(UserSession.getCurrentPhone(getContext()), "86"),
                UpdatePasswordResultAction.create(this),  UpdatePasswordErrorAction.create(this));
    }

    final void onCodeSent(Object object) {
        ToastUtils.show(getString(R.string.please_check_code), getContext());
        hideLoading();
        // The field is focused and the soft keyboard is shown so the user can type the code
        // straight away.
        oldPwdEdit.setFocusable(true);
        oldPwdEdit.setFocusableInTouchMode(true);
        oldPwdEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) oldPwdEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(oldPwdEdit, 0);

        oldPwdEdit.setHint(getString(R.string.gateway_pwd_mobie));
        startCountdown();
        codeSent = true;
    }

    final void onCodeError(Throwable error) {
        hideLoading();
        handleError(error);
    }

    /**
     * 提交密码
     */
    private void submitPassword() {
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        // Only the confirmation is trimmed; the old and new values are checked exactly as typed,
        // spaces included.
        String newPwdRe = rePwdEdit.getText().toString().trim();

        // The checks stop at the first failure, so old "12345" shows the old-length hint before
        // the new password is looked at; both passwords must be exactly six characters long and
        // the confirmation must equal the new one.
        if (TextUtils.isEmpty(oldPwd)) {
            showToast(R.string.key_update_error_hint_old_pwd);
        } else if (oldPwd.length() != 6) {
            showToast(R.string.key_update_error_hint_old_pwd_length);
        } else if (TextUtils.isEmpty(newPwd) || newPwd.length() != 6) {
            showToast(R.string.pair_error_hint_password_length);
        } else if (!newPwd.equals(newPwdRe)) {
            showToast(R.string.pair_error_hint_re_password);
        } else {
            String oldPwd1 = oldPwdEdit.getText().toString();
            // Without a code, the typed value is stored in savedPassword, and the same value fills
            // both old-password arguments. After a code, the typed value is the SMS code: it goes
            // as the code, with no old password.
            if (codeSent) {
                savedPassword = oldPwd1;
                oldPwd1 = "";
            } else {
                savedPassword = oldPwd1;
            }

            // The reply goes to onPasswordChanged; no error action is given for this call.
            subscribe(ServiceManager.getInstance().getApiService().editDevicePassword(device.getMac(), oldPwd1, savedPassword, newPwdEdit.getText().toString()),
                    UpdatePasswordIdAction.create(this));
        }
    }

    final void onPasswordChanged(Object data) {
        Log.i("DEV", "onClick: "+data);
        // A null reply does nothing; any other reply is cast to Double, and only 1.0 shows success
        // and leaves, so any other value keeps the form open with no message.
        if (data == null) {
            return;
        }else if (((Double)data).doubleValue() ==1.0){
            ToastUtils.show(getString(R.string.save_success), getActivity());
            getActivity().onBackPressed();
        }
    }

    private void showToast(int strRes) {
        ToastUtils.show(getString(strRes), getContext());
    }

    /**
     * 启动倒计时
     */
    private void startCountdown() {
        // interval(0, 1s) emits 0 at once, then 1, 2 and so on each second; no error action is
        // given.
        countdownSubscription = subscribeWithError(Observable.interval(0L, 1L, TimeUnit.SECONDS), UpdatePasswordTickAction.create(this), null);
    }

    final void onCountdownTick(Long value) {
        // Tick 0 shows 60 seconds left and tick 59 shows 1; at tick 60 the countdown stops and the
        // link is restored, so the link stays disabled for 60 seconds.
        if (value == 60) {
            stopCountdown();
        } else {
            forgetPwdView.setEnabled(false);
            forgetPwdView.setText(String.format(getString(R.string.left_time_second), (int)(60 - value)));
        }
    }
    private void stopCountdown() {
        // The check skips unsubscribing a subscription that has already ended and allows a call
        // before any countdown has started.
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
        forgetPwdView.setEnabled(true);
        forgetPwdView.setText(getString(R.string.device_forget_pwd));
    }
}
