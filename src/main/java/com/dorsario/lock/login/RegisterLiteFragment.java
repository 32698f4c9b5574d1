package com.dorsario.lock.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

/**
 * 注册：手机号与短信验证码在同一页输入，验证通过后进入设置密码页（RegisterPasswordFragment）。
 */
public class RegisterLiteFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_KEY_TYPE = "type";
    private static final int COUNT_DOWN = 60;

    private EditText phoneInput;
    private EditText codeInput;
    private TextView countryCodeView;
    private TextView getCodeView;
    private View nextButton;

    private LockApiService accountService;
    private Subscription countdownSubscription;
    private String mCountryCode = "86";
    private String type;
    private String username;

    /**
     * @param type "1" registers a new account
     */
    public static void start(Context context, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_TYPE, type);
        context.startActivity(CommonFragmentActivity.createIntent(context, "RegisterLiteFragment", bundle, RegisterLiteFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.fragment_register_lite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        type = getArguments().getString(ARG_KEY_TYPE);
        mCountryCode = AppPreferences.getCountry(getContext()).countryCode;
        AppTitleBar titleBar = (AppTitleBar) view.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setLeftImageButton(R.drawable.sesame_house_back, RegisterLiteClickListener.create(this));
        phoneInput = (EditText) view.findViewById(R.id.et_username);
        codeInput = (EditText) view.findViewById(R.id.et_verify_code);
        countryCodeView = (TextView) view.findViewById(R.id.tv_country_code);
        getCodeView = (TextView) view.findViewById(R.id.tv_ver_code);
        nextButton = view.findViewById(R.id.btn_login);
        countryCodeView.setText("+" + mCountryCode);
        getCodeView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        accountService = ServiceManager.getInstance().getApiService();
    }

    final void onBackClick(View view) {
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        username = phoneInput.getText().toString().replaceAll("-", "");
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(getString(R.string.login_phone_number_must_not_empty), getContext());
            return;
        }
        switch (v.getId()) {
            case R.id.tv_ver_code:
                showLoadingNoCancel();
                getCodeView.setEnabled(false);
                sendRequest(accountService.getValiCode(username, mCountryCode, type),
                        RegisterLiteTextCallback.create(this), RegisterLiteErrorCallback.create(this));
                break;
            case R.id.btn_login:
                String code = codeInput.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(getString(R.string.please_check_code), getContext());
                    return;
                }
                showLoadingNoCancel();
                sendRequest(accountService.checkValiCode(username, mCountryCode, type, code),
                        RegisterLiteStringCallback.create(this), RegisterLiteErrorCallback.create(this));
                break;
        }
    }

    /**
     * The code was sent: the user is asked to check the SMS, and resending waits 60 seconds.
     */
    final void onVerifyCodeSent(String response) {
        dismissLoading();
        ToastUtils.show(getString(R.string.please_check_code), getContext());
        countdownSubscription = subscribe(Observable.interval(0L, 1L, TimeUnit.SECONDS),
                RegisterLiteCountdownCallback.create(this), RegisterLiteThrowableCallback.create(this));
    }

    /**
     * The code was accepted: the password is set on the next screen, which also registers.
     */
    final void onVerifyCodeSuccess(String response) {
        dismissLoading();
        ToastUtils.show(getString(R.string.verification_code_validation_success), getContext());
        RegisterPasswordFragment.start(getContext(), username, mCountryCode, codeInput.getText().toString(), 0);
        getActivity().finish();
    }

    final void onVerifyCodeError(Throwable throwable) {
        dismissLoading();
        resetCountdown();
        handleError(throwable);
    }

    final void onCountdownTick(Long tick) {
        if (tick >= COUNT_DOWN) {
            resetCountdown();
        } else {
            getCodeView.setText(String.format(getString(R.string.left_time), (int) (COUNT_DOWN - tick)));
        }
    }

    final void onCountdownError(Throwable throwable) {
        resetCountdown();
    }

    private void resetCountdown() {
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
        getCodeView.setText(R.string.obtain_once_again);
        getCodeView.setEnabled(true);
    }
}
