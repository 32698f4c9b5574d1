/*
 * Shows a six-cell numeric code screen that asks the server, as soon as the view is created, to
 * send a verification code to the phone number in the arguments, then runs a 60-second countdown
 * on the code label. Launch helpers put the phone number into the fragment arguments, plus either
 * a password, country code and request code, or a WeChat user-info bean. The click and submit
 * paths read these back later. Pressing login takes one of two routes: with request code "11" it
 * fetches the WeChat profile and registers an outer account, otherwise it validates the entered
 * code. Both success paths save the login and close the hosting activity.
 */
package com.dorsario.lock.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.editText.GridPasswordView;
import com.dorsario.component.editText.PasswordType;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.bean.LoginBean;
import com.dorsario.lock.login.bean.WXUserinfoBean;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.Md5Utils;

import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click, key and grid-password listener, so one onClick switch dispatches by view
 * id for both the login button and the resend link.
 */
public class LoginVerifyDeviceFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener, GridPasswordView.PasswordChangedListener {
    private AppTitleBar titleBar;
    private TextView verifyCodeButton;      // "发送验证码" 按钮
    private LockApiService accountApi;
    private TextView requestAgainView;
    private HaloButton loginButton;
    private GridPasswordView passwordView;
    private String username;                // 手机号
    private String password;
    private String countryCode;
    /**
     * Holds the running one-second ticker; sendVerifyCode and resetCountdown unsubscribe it before
     * replacing or stopping it, so only one countdown drives the label at a time.
     */
    private rx.Subscription countdownSubscription;
    private View titleBarRightView;

    private View digitLayout1, digitLayout2, digitLayout3, digitLayout4, digitLayout5, digitLayout6;
    private View[] digitLayouts;
    /**
     * Count of characters last entered, set by onPasswordInput.
     */
    private int length;

    /**
     * Passes "-1" as the request code, so a later login press never takes the WeChat registration
     * branch and goes through submitLogin.
     */
    public static void start(Context context,String username, String password, String countryCode, String type) {
        startWithCredentials(context, username, password, countryCode, type, "-1");
    }

    /**
     * All five values go into the arguments under fixed keys that onViewCreated, onClick and
     * submitLogin read back; a request code of "11" selects loginWithWeChat on submit.
     */
    public static void startWithCredentials(Context context, String username, String password, String countryCode, String type, String requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("password", password);
        bundle.putString("countryCode", countryCode);
        bundle.putString("type", type);
        bundle.putString("requestCode", requestCode);
        context.startActivity(CommonFragmentActivity.createIntent(context, null, bundle, LoginVerifyDeviceFragment.class));
    }

    /**
     * Stores no password and no request code, so onClick goes to submitLogin, which finds an empty
     * password and validates with the bean stored under "extra.key_bean".
     */
    public static void startWithWeChat(Context context, String username, WXUserinfoBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putParcelable("extra.key_bean", bean);
        context.startActivity(CommonFragmentActivity.createIntent(context, null, bundle, LoginVerifyDeviceFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resize mode shrinks the layout above the soft keyboard so the code cells and login
        // button stay reachable while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = inflater.inflate(R.layout.fragment_login_verify_device, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = (AppTitleBar) view.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(0);
        titleBar.setTitle("");
        // The right-side cancel text finishes the whole hosting activity rather than stepping back
        // inside it.
        titleBarRightView = View.inflate(getActivity(), R.layout.title_bar_txt_right_tip, null);
        TextView textView = (TextView) titleBarRightView.findViewById(R.id.title_bar_tv);
        textView.setText(getString(R.string.my_cancel_query));
        textView.setTextColor(getResources().getColor(R.color.white));
        titleBar.setRightView(titleBarRightView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleBar.fitStatusBar();
        requestAgainView = (TextView) view.findViewById(R.id.request_again);
        loginButton = (HaloButton) view.findViewById(R.id.btn_login);
        loginButton.setStatus(0);
        verifyCodeButton = (TextView) view.findViewById(R.id.btn_request_verify_code);
        accountApi = ServiceManager.getInstance().getApiService();
        requestAgainView.setOnClickListener(this);
        username = getArguments().getString("username");
        password = getArguments().getString("password");
        getArguments().getString("type");
        countryCode = getArguments().getString("countryCode");
        // The first code request fires right away with the countryCode read just above; it needs
        // verifyCodeButton and accountApi, which are assigned earlier in this method.
        sendVerifyCode(username);
        loginButton.setOnClickListener(this);
        // The button stays disabled until onPasswordComplete sees at least one entered digit.
        loginButton.setEnabled(false);
        loginButton.setClickable(false);
        // Binds the grid input and the six cell views; onPasswordInput recolors the cells by
        // index, so digitLayouts must be built before any input arrives.
        initPasswordView(view);
    }

    private void initPasswordView(View view) {
        passwordView = (GridPasswordView) view.findViewById(R.id.et_verify_code);
        passwordView.setPasswordType(PasswordType.NUMBER);
        passwordView.togglePasswordVisibility();
        passwordView.setOnPasswordChangedListener(this);
        passwordView.setOnKeyListener(this);

        digitLayout1 = view.findViewById(R.id.ll_d1);
        digitLayout2 = view.findViewById(R.id.ll_d2);
        digitLayout3 = view.findViewById(R.id.ll_d3);
        digitLayout4 = view.findViewById(R.id.ll_d4);
        digitLayout5 = view.findViewById(R.id.ll_d5);
        digitLayout6 = view.findViewById(R.id.ll_d6);
        digitLayouts = new View[] {digitLayout1, digitLayout2, digitLayout3, digitLayout4, digitLayout5, digitLayout6};
    }


    @Override
    public void onClick(View v) {
        // Both values are read from the arguments on each click, not from the fields; the
        // "requestCode" key decides the login route.
        final String username = getArguments().getString("username");
        final String type = getArguments().getString("requestCode");
        switch (v.getId()) {
            case R.id.btn_login:
                // Only request code "11" registers a WeChat account; any other value, including
                // "-1" from start or null from startWithWeChat, validates the entered code.
                if ("11".equals(type)) {
                    loginWithWeChat();
                } else {
                    submitLogin(username);
                }
                break;
            case R.id.request_again:
                // Resending restarts the countdown inside sendVerifyCode, then recolors the resend
                // link and the code label to mark that a code was requested.
                sendVerifyCode(username);
                requestAgainView.setTextColor(getResources().getColor(R.color.white));
                requestAgainView.setText(getString(R.string.after_resend_verification_code));
                verifyCodeButton.setTextColor(getResources().getColor(R.color.code_red));
                break;
        }
    }

    private void loginWithWeChat() {
        // Needs a bean under "extra.key_bean"; the profile fetch result flows into
        // registerWeChatUser, and the resulting LoginBean reaches loginSucceeded.
        final WXUserinfoBean bean =  getArguments().getParcelable("extra.key_bean");
        sendRequest(ServiceManager.getInstance().getDoorService()
                .fetchWeChatUserInfo(bean.openid, bean.accessToken)
                .flatMap(response -> registerWeChatUser(bean, response)), this::loginSucceeded, this::onWeChatLoginError);
    }

    /**
     * Turns the WeChat profile response into either an error or the outer-account registration
     * call. An errcode above 40000, for example 40001, yields a WXException. Otherwise the request
     * sends the profile's nickname, avatar and sex with the launch bean's token fields, the
     * Md5Utils.md5Hex of the stored password and the JPush registration id.
     */
    final rx.Observable<ApiResponse<LoginBean>> registerWeChatUser(final WXUserinfoBean accessTokenBean, final retrofit.Response wxUserinfoBeanResponse) {
        WXUserinfoBean userInfo = (WXUserinfoBean) wxUserinfoBeanResponse.body();
        return userInfo.errcode > 40000 ? rx.Observable.error(new WXException("errcode is:" + userInfo.errcode + " errmsg is: " + userInfo.errmsg)) : ServiceManager.getInstance().getApiService().registerOuterAccount(username, Md5Utils.md5Hex(password),
                accessTokenBean.countryCode, userInfo.nickname, userInfo.headimgurl, userInfo.sex, accessTokenBean.openid, accessTokenBean.accessToken, accessTokenBean.refreshToken, accessTokenBean.expiresIn, accessTokenBean.scope, 1, JPushInterface.getRegistrationID(getContext()));
    }

    /**
     * Same steps as finishLogin: persist the login through LoginFragment, then close this
     * activity.
     */
    void loginSucceeded(final LoginBean loginBean) {
        LoginFragment.saveLoginAndFinish(this, loginBean);
        getActivity().finish();

    }

    /**
     * A WXException from registerWeChatUser only dismisses the loading dialog with no message;
     * every other failure goes to the shared handleError.
     */
    final void onWeChatLoginError(Throwable err) {
        if (err instanceof WXException) {
            dismissLoading();
        } else {
            handleError(err);
        }
    }

    /**
     * 向服务端请求发送验证码
     */
    private void sendVerifyCode(String username) {
        // An empty number shows a toast and starts neither the countdown nor the request.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(getString(R.string.login_phone_number_must_not_empty), getContext());
        }else if(username == null){
            ToastUtils.show(getString(R.string.login_phone_number_not_right), getContext());
        }else{
            // The code label stays disabled while counting; resetCountdown keeps it disabled and
            // enables the resend link instead.
            verifyCodeButton.setEnabled(false);
            // Stopping any earlier ticker first keeps two intervals from writing to the label at
            // once when resend is tapped mid-countdown.
            if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
                countdownSubscription.unsubscribe();
            }
            // interval(0, 1s) emits 0 at once and then 1, 2, and so on each second, so
            // onCountdownTick shows 60 down to 1 and resets on tick 60.
            countdownSubscription = subscribe(rx.Observable.interval(0L, 1L, TimeUnit.SECONDS), this::onCountdownTick, null);
            rx.Observable<ApiResponse<String>> stringObservable = accountApi.loginUserCode(username, countryCode);
            // The loading dialog cannot be cancelled; onVerifyCodeSent or the error path through
            // resetCountdown dismisses it.
            showLoadingNoCancel();
            sendRequest(stringObservable, this::onVerifyCodeSent, this::onVerifyCodeRequestError);
        }
    }

    /**
     * Worked example: tick 0 shows 60 seconds left, tick 45 shows 15, tick 59 shows 1, and tick 60
     * calls resetCountdown, which unsubscribes the ticker.
     */
    final void onCountdownTick(Long aLong) {
        if (aLong.longValue()==60) {
            resetCountdown();
        } else {
            verifyCodeButton.setText(String.format(getString(R.string.left_time), (int) (60 - aLong)));
        }
    }

    final void onVerifyCodeSent(String response) {
        dismissLoading();
        ToastUtils.show(getString(R.string.please_check_code), getContext());
    }

    /**
     * A failed request stops the countdown at once, so the user can retry without waiting the full
     * 60 seconds.
     */
    final void onVerifyCodeRequestError(Throwable err) {
        resetCountdown();
        handleError(err);
    }

    /**
     * Shared by the countdown end and request failure: it hides loading, stops the ticker,
     * re-enables the resend link in red and shows the placeholder text on the white code label.
     */
    private void resetCountdown() {
        dismissLoading();
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
        requestAgainView.setText(R.string.obtain_once_again);
        requestAgainView.setEnabled(true);
        requestAgainView.setTextColor(getResources().getColor(R.color.code_red));
        verifyCodeButton.setText(R.string.obtain_once_nullcode);
        verifyCodeButton.setEnabled(false);
        verifyCodeButton.setTextColor(Color.WHITE);
    }

    /**
     * 提交登录/注册
     */
    private void submitLogin(String username) {
        // The grid's content at press time is sent as the code, whatever its length.
        String verifyCode = passwordView.getPassWord().toString();
        showLoadingNoCancel();
        rx.Observable<ApiResponse<LoginBean>> loginBeanObservable;
        String password = getArguments().getString("password");
        // An empty password selects validation by the WeChat bean's openid and tokens together
        // with the code; startWithWeChat launches store no password, so they take this branch.
        if (TextUtils.isEmpty(password)) {
            WXUserinfoBean  bean =  getArguments().getParcelable("extra.key_bean");
            loginBeanObservable = ServiceManager.getInstance().getApiService().validateOuterAccountLogin(bean.openid, bean.accessToken, bean.refreshToken, bean.expiresIn, bean.scope, 1, verifyCode, JPushInterface.getRegistrationID(getContext()));
        } else {
            // The password goes through Md5Utils.md5Hex before sending, as in registerWeChatUser,
            // and the JPush registration id travels with the login.
            loginBeanObservable = accountApi.validateLogin(username, Md5Utils.md5Hex(password), verifyCode, countryCode, JPushInterface.getRegistrationID(getContext()));
        }
        sendRequest(loginBeanObservable, this::finishLogin, this::onLoginError);
    }

    final void finishLogin(LoginBean loginBean) {
        LoginFragment.saveLoginAndFinish(this, loginBean);
        getActivity().finish();
    }

    final void onLoginError(Throwable err) {
        dismissLoading();
        handleError(err);
    }

    /**
     * 更新图形密码布局
     */
    @Override
    public void onPasswordInput(String password) {
        if (TextUtils.isEmpty(password)){
            digitLayout1.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // Cells whose index is below the length take the login color and the rest turn white; for
        // example "123" colors cells 0 to 2 and whitens 3 to 5.
        length = password.length();
        for (int i=0; i<=5; ++i) {
            if (i<=length-1) {
                digitLayouts[i].setBackgroundColor(getResources().getColor(R.color.user_login));
            } else {
                digitLayouts[i].setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * 更新登录按钮
     */
    @Override
    public void onPasswordComplete(String password) {
        // Enabled follows whether the grid holds any text, read from the grid itself rather than
        // from the callback argument.
        boolean flag = !TextUtils.isEmpty(passwordView.getPassWord().toString());
        loginButton.setEnabled(flag);
        loginButton.setClickable(true);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event to the grid's normal handling.
        return false;
    }
}
