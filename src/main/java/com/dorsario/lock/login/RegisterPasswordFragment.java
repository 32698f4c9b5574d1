/*
 * Final step of sign-up and of password recovery. The user types a new password twice, and it is
 * sent with the phone number, country code and SMS code from the previous screen. start packs
 * these values into a Bundle for CommonFragmentActivity, and onViewCreated reads them back into
 * fields before any click can happen. onClick checks the input, shows a blocking loader and calls
 * either forgetPassword or registerAccount. The package-private handlers below end that loader and
 * move on to the login or home screen, and a LoginSuccessEvent also closes this screen.
 */
package com.dorsario.lock.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.bean.LoginBean;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.Md5Utils;
import com.dorsario.lock.webkit.WebViewFragment;

/**
 * 设置密码：注册新账号，或（requestCode 10）找回密码。验证码已在上一页校验通过。
 */
public class RegisterPasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shortest accepted password in characters: "12345" is rejected and "123456" passes the length
     * check.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private EditText passwordInput;
    private EditText confirmInput;

    /**
     * The account's phone number: it is sent as the username and reused as the phone of a new
     * login.
     */
    private String username;
    private String mCountryCode;
    private String verifyCode;
    /**
     * The value 10 selects a password reset; getInt gives 0 when the key is missing, which means a
     * registration.
     */
    private int requestCode;
    private LockApiService accountService;

    /**
     * @param code        the SMS code already checked by the previous screen
     * @param requestCode 10 resets a forgotten password, any other value registers
     */
    public static void start(Context context, String username, String countryCode, String code, int requestCode) {
        // These keys must match the ones read back in onViewCreated, or the fields stay null.
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("countryCode", countryCode);
        bundle.putString("code", code);
        bundle.putInt("requestCode", requestCode);
        context.startActivity(CommonFragmentActivity.createIntent(context, "RegisterPasswordFragment", bundle, RegisterPasswordFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resizes the window for the soft keyboard so the password inputs and the button are not
        // covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.fragment_register_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        username = getArguments().getString("username");
        mCountryCode = getArguments().getString("countryCode");
        verifyCode = getArguments().getString("code");
        requestCode = getArguments().getInt("requestCode");
        AppTitleBar titleBar = (AppTitleBar) view.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setLeftImageButton(R.drawable.sesame_house_back, v -> getActivity().finish());
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        confirmInput = (EditText) view.findViewById(R.id.et_password_confirm);
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.tv_user_agreement).setOnClickListener(RegisterPasswordClickListener.create(this));
        view.findViewById(R.id.tv_user_privacy).setOnClickListener(RegisterPasswordPrivacyClickListener.create(this));
        accountService = ServiceManager.getInstance().getApiService();
        // The account is saved in the background; this screen closes once that is done.
        subscribeEvent(LoginSuccessEvent.class, event -> getActivity().finish());
    }

    /**
     * Entry points for the text-link listeners; each opens a static page under
     * ServiceManager.staticBaseUrl in the web view screen.
     */
    final void onUserAgreementClick(View view) {
        WebViewFragment.open(ServiceManager.staticBaseUrl + "/projects/xieyi/xieyi.html", getActivity());
    }

    final void onPrivacyClick(View view) {
        WebViewFragment.open(ServiceManager.staticBaseUrl + "/projects/xieyi/yinsizhengce.html", getActivity());
    }

    @Override
    public void onClick(View v) {
        String password = passwordInput.getText().toString();
        // Length is checked before the match, so a short password shows the length hint even when
        // the two fields also differ.
        if (TextUtils.isEmpty(password) || password.length() < MIN_PASSWORD_LENGTH) {
            ToastUtils.show(getString(R.string.password_length_hint), getContext());
            return;
        }
        // Exact, case-sensitive comparison: "abcdef" and "ABCDEF" do not match.
        if (!TextUtils.equals(password, confirmInput.getText().toString())) {
            ToastUtils.show(getString(R.string.password_not_same), getContext());
            return;
        }
        // Blocks the screen until a handler calls dismissLoading, and every reply handler below
        // starts by calling it.
        showLoadingNoCancel();
        // Only the Md5Utils.md5Hex of the typed password goes into either request, never the typed
        // text.
        if (requestCode == 10) {
            sendRequest(accountService.forgetPassword(username, Md5Utils.md5Hex(password), verifyCode, mCountryCode),
                    RegisterPasswordStringCallback.create(this), RegisterPasswordErrorAction.create(this));
        } else {
            // Registration also sends the device's JPush registration ID. The login handler is
            // given the username so it can fill in a missing phone number.
            sendRequest(accountService.registerAccount(username, Md5Utils.md5Hex(password), verifyCode, mCountryCode,
                    JPushInterface.getRegistrationID(getContext())),
                    RegisterPasswordLoginAction.create(this, username), RegisterPasswordErrorAction.create(this));
        }
    }

    /**
     * The password was reset: back to the login screen with the number filled in.
     */
    final void onResetPasswordSuccess(String response) {
        dismissLoading();
        ToastUtils.show(getString(R.string.password_reset_success), getContext());
        // The name is saved before the login screen opens and is also passed to that screen
        // directly. This screen is finished after starting it, so going back does not return here.
        AppPreferences.setUserName(getActivity(), username);
        LoginFragment.startLoginWithPhone(getActivity(), username);
        getActivity().finish();
    }

    final void onResetPasswordError(Throwable throwable) {
        dismissLoading();
        handleError(throwable);
    }

    /**
     * The account was registered and is logged in: its session is saved and the home screen opens.
     */
    final void onLoginSuccess(String phone, LoginBean bean) {
        dismissLoading();
        // A reply without a phone number takes the one the user registered with.
        if (TextUtils.isEmpty(bean.phoneNumber)) {
            bean.phoneNumber = phone;
        }
        // The home screen is started before saveLoginAndFinish runs; the extra's key and value are
        // the same string.
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("check.bluetooth", "check.bluetooth");
        startActivity(intent);
        LoginFragment.saveLoginAndFinish(this, bean);
    }
}
