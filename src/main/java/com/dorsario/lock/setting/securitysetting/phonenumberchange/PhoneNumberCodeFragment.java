/*
 * Second step of the phone change flow: it shows the new number through PhoneEncoder, sends a
 * verification code to it when asked, and submits that code with the old password to move the
 * account to the new number. The phone, password and countryCode arguments set by launch are read
 * in initViews and resetPassword. Sending a code starts a one-second countdown that keeps the
 * resend button disabled for 60 seconds; resetResendButton is the one place that stops the
 * countdown and restores the button, reached both when the countdown ends and when sending fails.
 * A successful switch logs the user out and opens the login screen, while a LoginSuccessEvent
 * received here opens the main activity.
 */
package com.dorsario.lock.setting.securitysetting.phonenumberchange;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsario.baselib.util.PhoneEncoder;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.HaloButton;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.LoginSuccessEvent;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.user.UserInfo;
import com.dorsario.lock.utils.Md5Utils;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PhoneNumberCodeFragment extends BaseFragment implements TextWatcher,View.OnClickListener {
    private EditText codeInput;
    private Pattern phonePattern = Pattern.compile("^[1][3578][0-9]{9}$");
    private LockApiService apiService;
    /**
     * Kept so that resetResendButton can stop the countdown early, for example when sending the
     * code fails.
     */
    private Subscription countdownSubscription;
    private HaloButton nextButton;
    private TextView tipView;
    private Button resendButton;
    private String phoneNumber;
    private String maskedPhone;
    private String mCountryCode;
    /**
     * The bundle keys set here must match those read in initViews and resetPassword.
     */
    public static void launch(Context context, String phoneNumber, String PassWord, String countryCode) {
        Bundle bundle = new Bundle();
        bundle.putString("phone",phoneNumber);
        bundle.putString("password",PassWord);
        bundle.putString("countryCode",countryCode);
        context.startActivity(TitleBarFragmentActivity.createIntent(context,context.getString(R.string.security_phone_change), bundle,PhoneNumberCodeFragment.class));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stops the window from resizing or panning when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return inflater.inflate(R.layout.fragment_phone_number_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        initViews(view);
        // When a login success event arrives, onLoggedIn opens MainActivity and finishes this
        // activity.
        subscribeEvent(LoginSuccessEvent.class, new Action1() {
            @Override
            public void call(Object o) {
                onLoggedIn((LoginSuccessEvent) o);
            }
        });
    }
    final void onLoggedIn(LoginSuccessEvent loginSuccessEvent) {
        startActivity(new Intent(getContext(), MainActivity.class));
        getActivity().finish();
    }

    public void initViews(View view) {
        nextButton = (HaloButton) view.findViewById(R.id.btn_request_verify_code_next);
        nextButton.setEnabled(false);
        nextButton.setStatus(0);
        resendButton = (Button) view.findViewById(R.id.btn_request_verify_code);
        codeInput = (EditText) view.findViewById(R.id.et_request_verify_code);
        tipView = (TextView) view.findViewById(R.id.tv_Verify_Code);

        phoneNumber = getArguments().getString("phone");
        mCountryCode = getArguments().getString("countryCode");

        // Shows the number, as returned by PhoneEncoder.encode, between two fixed strings.
        tipView.setText(getString(R.string.security_phone_change_iverify_code) + PhoneEncoder.encode(phoneNumber) + getString(R.string.security_phone_iverify_code));
        maskedPhone = PhoneEncoder.encode(phoneNumber);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        codeInput.addTextChangedListener(this);
        apiService = ServiceManager.getInstance().getApiService();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_request_verify_code:
                // The resend button also sends the first code; opening the screen sends nothing by
                // itself.
                sendCode(phoneNumber);
                break;
            case R.id.btn_request_verify_code_next:
                resetPassword(phoneNumber);
                break;
        }
    }

    private void sendCode(String phoneNumber) {
        // An empty number only shows a toast; neither the countdown nor the request starts.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.show(getString(R.string.login_phone_number_must_not_empty), getContext());
            return;
        }

        // Disabled before the countdown starts, so a second tap cannot start another countdown and
        // request while one is running.
        resendButton.setEnabled(false);
        // interval emits 0 at once and then 1, 2, ... each second; no error action is passed.
        countdownSubscription = subscribe(Observable.interval(0L, 1L, TimeUnit.SECONDS), new Action1() {
            @Override
            public void call(Object o) {
                onCountdownTick((Long) o);
            }
        }, null);

        // The code is requested for the new number together with the chosen country code.
        Observable observableCode = apiService.switchUserCode(phoneNumber, mCountryCode);
        showWaiting();

        sendRequest(observableCode, new Action1() {
            @Override
            public void call(Object o) {
                onCodeSent((String) o);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onSendCodeError((Throwable) o);
            }
        });

    }

    // One tick per second; after 60 seconds the resend button becomes available again
    final void onCountdownTick(Long time) {
        // Worked example: tick 0 shows 60, tick 59 shows 1, and tick 60 stops the subscription and
        // restores the button, so the label counts down from 60 to 1 before it resets.
        if (time == 60) {
            resetResendButton();
        } else {
            // left_time is a format string that takes one int, the seconds remaining.
            resendButton.setText(String.format(getString(R.string.left_time), (int) (60 - time)));
        }
    }

    final void onCodeSent(String aBoolean) {
        // The countdown keeps running after success; only an error or tick 60 ends it early or on
        // time.
        hideLoading();
        ToastUtils.show(getString(R.string.please_check_code), getContext());
    }

    final void onSendCodeError(Throwable throwable) {
        // On failure the countdown stops at once so the user can retry straight away;
        // resetResendButton also hides the loading dialog.
        resetResendButton();

        handleError(throwable);
    }

    private void resetResendButton() {
        hideLoading();

        // The null check covers a reset before any countdown has started, and isUnsubscribed
        // avoids a second unsubscribe if both tick 60 and an error reach this method.
        if (null != countdownSubscription && !countdownSubscription.isUnsubscribed())
            countdownSubscription.unsubscribe();

        resendButton.setText(R.string.obtain_once_again);
        resendButton.setEnabled(true);
    }


    private void resetPassword(String phoneNumber) {
        // The account is identified by the phone stored in UserSession, and the new number comes
        // from the arguments; the old password from the first step is hashed to MD5 hex, as it was
        // for verification.
        String accountId = UserSession.getCurrentPhone(getContext());
        String oldPassword = getArguments().getString("password");
        String verifyCode = codeInput.getEditableText().toString();

        Observable observableSwitchUser = apiService.switchUser(accountId, phoneNumber,Md5Utils.md5Hex(oldPassword), verifyCode, mCountryCode);

        showWaiting();

        sendRequest(observableSwitchUser, new Action1() {
            @Override
            public void call(Object o) {
                onResetSuccess(phoneNumber,(String) o);
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onResetError((Throwable) o);
            }
        });
    }

    /**
     * The string result is not used; success always forces the user to log in again.
     */
    final void onResetSuccess(String PhoneNumber,String jsonObject) {
        hideLoading();
        ToastUtils.show(getString(R.string.phone_reset_successful_please_re_login), getContext());

        // Logs out, stores the new number as the saved user name and posts a new UserInfo on the
        // event bus.
        UserSession.logout(getContext());
        AppPreferences.setUserName(getActivity(),PhoneNumber);
        EventBusHelper.getInstance().post(new UserInfo());

        // Opens login for a result with request code 61, then finishes this activity.
        LoginFragment.startLoginForResult(getActivity(), 61);
        getActivity().finish();
    }

    final void onResetError(Throwable throwable) {
        hideLoading();
        handleError(throwable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String verifyCode = codeInput.getEditableText().toString();
        // Any non-empty code enables the next button; its length is not checked here.
        boolean canNext = !TextUtils.isEmpty(verifyCode);

        nextButton.setEnabled(canNext);
    }


}
