/*
 * Shows a verification-code screen for a phone number, starts a 60-second resend timer when it
 * opens, and then sends the six-digit code either to a server code check or, when requestCode is
 * 301, into a Weixin register-and-bind call. Arguments arrive in a Bundle built by one of the
 * three launchers; onViewCreated reads them, wires the views and starts the timer. Server replies
 * come back through the RegisterVerify action and func factories into the package-private methods,
 * which hide progress, show a toast and either move on to the next screen or reset the timer. The
 * title bar's back action and the back key both go to login for 301 and to registration otherwise,
 * then finish this activity.
 */
package com.dorsario.lock.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.bean.ApiResponse;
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
import com.dorsario.lock.utils.Logger;
import com.dorsario.lock.utils.Md5Utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class RegisterVerifyFragment extends BaseFragment
        implements View.OnClickListener, View.OnKeyListener, GridPasswordView.PasswordChangedListener {

    /**
     * Bundle keys shared by the launchers and onViewCreated; a string key missing from the Bundle
     * reads back as null.
     */
    private static final String ARG_KEY_USERNAME = "username";
    private static final String ARG_KEY_TYPE = "type";
    private static final String ARG_KEY_COUNTRY_CODE = "countryCode";

    /**
     * Puts no requestCode in the Bundle, so onViewCreated reads 0 and the screen takes the
     * code-check path rather than the Weixin bind.
     */
    public static void start(Context context,String username, String type,String mCountryCode) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_USERNAME, username);
        bundle.putString(ARG_KEY_TYPE, type);
        bundle.putString(ARG_KEY_COUNTRY_CODE, mCountryCode);
        context.startActivity(CommonFragmentActivity.createIntent(context, null, bundle, RegisterVerifyFragment.class));
    }

    /**
     * Same arguments as start plus requestCode, which is also given to startActivityForResult so
     * the result reaches the caller under that code.
     */
    public static void launchForResult(Activity activity, int requestCode, String type, String username,String mCountryCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("requestCode",requestCode);
        bundle.putString(ARG_KEY_TYPE, type);
        bundle.putString(ARG_KEY_USERNAME, username);
        bundle.putString(ARG_KEY_COUNTRY_CODE, mCountryCode);
        activity.startActivityForResult(CommonFragmentActivity.createIntent(activity,
                "LoginVerifyDeviceFragment",
                bundle,
                RegisterVerifyFragment.class),requestCode);
    }
    /**
     * Stores the password and the Parcelable user info that bindWeixinAccount reads back, but no
     * type or country code, so both fields stay null on this path and the bind takes its country
     * code from the bean.
     */
    public static void launchWeixinForResult(Activity activity, String username, int requestCode, WXUserinfoBean userinfoBean,String password) {

        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_USERNAME, username);
        bundle.putString("password", password);
        bundle.putInt("requestCode", requestCode);
        bundle.putParcelable("extra.key_bean", userinfoBean);
        activity.startActivityForResult(CommonFragmentActivity.createIntent(activity,
                "LoginVerifyDeviceFragment",
                bundle,
                RegisterVerifyFragment.class),requestCode);
    }
    private TextView phoneNumberView;
    private AppTitleBar titleBar;
    private TextView requestAgainView;

    private View digitView1;
    private View digitView2;
    private View digitView3;
    private View digitView4;
    private View digitView5;
    private View digitView6;

    private GridPasswordView passwordView;

    /**
     * Handle of the running one-second timer; resetCountdown unsubscribes it.
     */
    private Subscription countdownSubscription;

    private HaloButton loginButton;

    private String username;

    private TextView countdownView;

    private String type;

    /**
     * Display form of username built by formatPhoneNumber, for example 138-1234-5678.
     */
    String formattedUsername;

    private String rawUsername;

    private int length;

    /**
     * 301 selects the Weixin bind in onClick, the title bar and onKeyDown; any other value,
     * including the 0 read after start, selects the code check.
     */
    private int requestCode;

    /**
     * The six digit cells in input order; onPasswordInput indexes them from 0 to 5.
     */
    private View[] digitViews;

    private ScrollView scrollView;

    private String mCountryCode;

    /**
     * The code typed into passwordView, refreshed on every click and on completion;
     * registerWeixinAccount sends it next to the password from the Bundle.
     */
    public String password;

    public LockApiService accountService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With ADJUST_RESIZE the window is laid out again when the keyboard opens, which fires the
        // listener set up in keepViewAboveKeyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.fragment_register_verify_device, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        type = getArguments().getString(ARG_KEY_TYPE);
        mCountryCode = getArguments().getString(ARG_KEY_COUNTRY_CODE);
        phoneNumberView = (TextView) view.findViewById(R.id.phoneNumber);

        titleBar = (AppTitleBar) view.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setLeftImageButton(R.drawable.sesame_house_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 301 goes back to login; any other code reopens registration with the same
                // requestCode and type. In both cases this activity finishes.
                if (requestCode == 301){
                    LoginFragment.startLogin(getContext());
                }else {
                    RegisterFragment.startForResult(getActivity(),requestCode,type);
                }
                getActivity().finish();
            }
        });
        titleBar.fitStatusBar();

        loginButton = (HaloButton) view.findViewById(R.id.btn_login);
        countdownView = (TextView) view.findViewById(R.id.btn_request_verify_code);
        requestAgainView = (TextView) view.findViewById(R.id.request_again);
        scrollView = (ScrollView) view.findViewById(R.id.login_scrollview);

        passwordView = (GridPasswordView) view.findViewById(R.id.gpv_passwordType);
        passwordView.setPasswordType(PasswordType.NUMBER);
        passwordView.requestInputFocus();
        passwordView.setOnPasswordChangedListener(this);
        // onKey returns true for every key, so key events on the code view are consumed here.
        passwordView.setOnKeyListener(this);
        // Resend stays disabled until resetCountdown runs, either at the end of the timer or after
        // a failed code request.
        requestAgainView.setEnabled(false);
        requestAgainView.setOnClickListener(this);

        accountService = ServiceManager.getInstance().getApiService();

        username = getArguments().getString(ARG_KEY_USERNAME);

        // The timer starts before bindViews; onCountdownTick touches only countdownView and
        // requestAgainView, which are already set.
        startCountdown(username);

        bindViews(view);

        // Formatting affects only the display; username itself goes unformatted into every
        // request.
        if (!TextUtils.isEmpty(username)){
            rawUsername = username.toString() ;
            if (formattedUsername != null && formattedUsername.equals(rawUsername)){
                return;
            }
            formattedUsername = formatPhoneNumber(rawUsername, 3, 4, '-');
            // Text changes only when formatting added something; a number of three digits or fewer
            // gets no separator and keeps the layout's text.
            if (!formattedUsername.equals(rawUsername)){
                phoneNumberView.setText(formattedUsername);
            }
        }

        requestCode = getArguments().getInt("requestCode");
        loginButton.setOnClickListener(this);
        // Login stays off until onPasswordComplete sees a complete, non-empty code.
        loginButton.setClickable(false);
        loginButton.setEnabled(false);
        keepViewAboveKeyboard(scrollView,loginButton);
    }

    private void bindViews(View view) {
        digitView1 = view.findViewById(R.id.ll_d1);
        digitView2 = view.findViewById(R.id.ll_d2);
        digitView3 = view.findViewById(R.id.ll_d3);
        digitView4 = view.findViewById(R.id.ll_d4);
        digitView5 = view.findViewById(R.id.ll_d5);
        digitView6 = view.findViewById(R.id.ll_d6);

        digitViews = new View[]{
                digitView1, digitView2, digitView3, digitView4, digitView5, digitView6
        };
    }


    @Override
    public void onClick(View v) {
        // The code is read before branching, so both the check request and the bind use the
        // current input.
        password = passwordView.getPassWord();
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_login:
                if (requestCode == 301){
                    bindWeixinAccount(username);
                }else {
                    showProgress();
                    checkVerifyCode(username, password, type);
                }
                break;

            case R.id.request_again:
                // Disabled first so a second tap cannot send a duplicate request. The old timer
                // was already unsubscribed by resetCountdown, the only place that enables this
                // view, so startCountdown leaves just one timer running.
                requestAgainView.setEnabled(false);
                requestVerifyCode(username,type);
                startCountdown(username);

                requestAgainView.setTextColor(getResources().getColor(R.color.white));
                requestAgainView.setText(getString(R.string.after_resend_verification_code));
                countdownView.setTextColor(getResources().getColor(R.color.code_red));
                break;

            default:
                break;
        }
    }

    /**
     * An empty number only shows a toast; otherwise progress is shown and the request goes out
     * with the two RegisterVerify action factories as success and failure handlers.
     */
    private void requestVerifyCode(final String username,String type) {
        if (TextUtils.isEmpty(username)){
            ToastUtils.show(getString(R.string.login_phone_number_must_not_empty), getContext());
        }else if (username==null){
            ToastUtils.show(getString(R.string.login_phone_number_not_right), getContext());
        }else {
            Observable<ApiResponse<String>> observable = buildVerifyCodeRequest(username, type);
            showProgress();
            sendRequest(observable, RegisterVerifyMessageAction.create(this),RegisterVerifyFailureAction.create(this));
        }

    }

    /**
     * Called when the server has sent a new code, so the user is asked to look for it in the
     * messages.
     */
    final void onVerifyCodeSent(String response) {
        hideProgress();
        ToastUtils.show(getString(R.string.please_check_code),getContext());
    }

    /**
     * After a failed send, stops the timer and re-enables resend so the user can retry at once,
     * then hands the error to handleError for reporting.
     */
    final void onRequestCodeError(Throwable throwable) {
        resetCountdown();
        handleError(throwable);
    }

    //获取验证码；
    public Observable<ApiResponse<String>> buildVerifyCodeRequest(String username,String type) {
        // Sends the raw number, the country code from the arguments (null on the Weixin launch)
        // and type.
        return accountService.getValiCode(username,mCountryCode,type);
    }

    private void checkVerifyCode(final String username, final String password, String type) {
        // The typed code goes as the last argument; onClick has already shown progress before this
        // call.
        sendRequest(accountService.checkValiCode(username,mCountryCode,type,password),RegisterVerifyTextAction.create(this), RegisterVerifyErrorAction.create(this));
    }

    /**
     * On a valid code, moves to password setup with username, country code, the code held in
     * password and requestCode, then finishes this screen.
     */
    final void onVerifyCodeSuccess(String response){
        hideProgress();
        ToastUtils.show(getString(R.string.verification_code_validation_success),getContext());
        goToRegisterPassword();
    }

    final void onCheckCodeError(Throwable throwable) {
        handleError(throwable);
    }

    private void goToRegisterPassword() {
        RegisterPasswordFragment.start(getContext(),username,mCountryCode,password,requestCode);
        getActivity().finish();
    }

    /**
     * 将手机号按指定位数隔开
     *
     * @param headLength     最开始是几位
     * @param groupLength    接下来几位为一组
     * @param splitCharacter 分割符
     */
    private String formatPhoneNumber(String phoneNumber,
                                     int headLength, int groupLength, char splitCharacter) {
        // Walks the string, inserting the separator at each group boundary and deleting it
        // anywhere else. Boundaries lie at headLength plus groupLength+1 for each separator
        // already placed: with 3, 4 and '-' they are 3, 8 and 13. For "13812345678", an insert at
        // 3 gives "138-12345678", an insert at 8 gives "138-1234-5678", and the loop ends at
        // length 13.
        StringBuilder strBuf = new StringBuilder(phoneNumber);
        int seperatorsDetected = 0;
        for (int i = 0; i < strBuf.length(); i++) {
            if (i == seperatorsDetected * groupLength + headLength + seperatorsDetected * 1) {
                if (splitCharacter != strBuf.charAt(i)) {
                    strBuf.insert(i, splitCharacter);
                }
                seperatorsDetected++;
            } else if (splitCharacter == strBuf.charAt(i)) {
                strBuf.deleteCharAt(i);
                i = -1;
                seperatorsDetected = 0;
            }
        }
        return strBuf.toString();
    }

    private void bindWeixinAccount(final String username) {
        // The bean and password come from the Bundle written by launchWeixinForResult.
        WXUserinfoBean bean = getArguments().getParcelable("extra.key_bean");
        final String password = getArguments().getString("password");
        // Fetches the Weixin profile with the stored openid and access token, then flatMaps into
        // registerWeixinAccount through RegisterVerifyRequestFunc.
        sendRequest(ServiceManager.getInstance().getDoorService()
                        .getWeixinUserInfo(bean.openid, bean.accessToken)
                        .flatMap(RegisterVerifyRequestFunc.create(this,username,password,bean)),
                RegisterVerifyLoginAction.create(this),RegisterVerifyRequestErrorAction.create(this));
    }

    Observable registerWeixinAccount(final String username, String password, WXUserinfoBean bean,
                                       retrofit.Response response) {

        WXUserinfoBean userinfoBean = (WXUserinfoBean) response.body();
        // An errcode above 40000 becomes a WXException error, so 40001 fails while 0 passes.
        if (userinfoBean.errcode>40000){
            return Observable.error(new WXException("errcode is:"+userinfoBean.errcode+" errmsg is: "+userinfoBean.errmsg));
        }
        LockApiService apiService = ServiceManager.getInstance().getApiService();
        // Registers with the MD5 hex of the Bundle password, the typed code, the profile's
        // nickname, avatar and sex, the bean's tokens and the JPush registration ID.
        return apiService.registerBind(username, Md5Utils.md5Hex(password),this.password,bean.countryCode,
                userinfoBean.nickname,userinfoBean.headimgurl,userinfoBean.sex,
                bean.openid,bean.accessToken,bean.refreshToken,bean.expiresIn,bean.scope,1,JPushInterface.getRegistrationID(getContext()));
    }

    final void onLoginSuccess(LoginBean loginBean) {
        LoginFragment.saveLoginAndFinish(this, loginBean);
        getActivity().finish();
    }

    /**
     * A WXException only hides progress; any other error goes through handleError.
     */
    final void onWeixinBindError(Throwable throwable) {
        if (throwable instanceof WXException){
            hideProgress();
        }else {
            handleError(throwable);
        }
    }

    /**
     * 开始倒计时
     */
    protected void startCountdown(String username) {

        // An empty number shows a toast and starts no timer.
        if(TextUtils.isEmpty(username)){
            ToastUtils.show(getString(R.string.login_phone_number_must_not_empty), getContext());
            return;
        }else if (username==null){
            ToastUtils.show(getString(R.string.login_phone_number_not_right), getContext());
            return;
        }else {

            // interval emits 0 at once, then 1, 2 and so on each second; no error handler is
            // passed.
            countdownSubscription = subscribe(Observable.interval(0L, 1L, TimeUnit.SECONDS),
                    RegisterVerifyCountdownAction.create(this), null);
        }

    }

    // after 60 ticks the countdown ends and the code can be requested again
    final void onCountdownTick(Long aLong) {
        // Tick 0 shows 60 and tick 59 shows 1; tick 60 calls resetCountdown, which unsubscribes,
        // so no later ticks arrive.
        if (aLong == 60) {
            resetCountdown();
        } else {
            countdownView.setText(String.format(getString(R.string.left_time), (int) (60 - aLong)));
        }
    }



    private void resetCountdown() {

        hideProgress();
        // Unsubscribes only while still active, so a second call just reapplies the texts and
        // colours.
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
        requestAgainView.setText(R.string.obtain_once_again);
        requestAgainView.setEnabled(true);
        requestAgainView.setTextColor(getResources().getColor(R.color.code_red));
        countdownView.setText(R.string.obtain_once_nullcode);
        countdownView.setEnabled(false);
        countdownView.setTextColor(Color.WHITE);

    }

    private void keepViewAboveKeyboard(final View scrollView, final View target) {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        int[] location = new int[2];
                        target.getLocationInWindow(location);
                        scrollView.getWindowVisibleDisplayFrame(r);
                        //computes the hidden area(keyboard) and scrolls the target above it
                        int gap = location[1] + target.getHeight() - r.bottom;
                        scrollView.scrollTo(0, gap + 10);
                    }
                });
    }

    @Override
    public void onPasswordInput(String psw) {
        // Every change disables login; only onPasswordComplete enables it again.
        loginButton.setEnabled(false);
        if (TextUtils.isEmpty(psw)){
            // Empty input whitens only the first cell.
            digitView1.setBackgroundColor(getResources().getColor(R.color.white));
        }else {
            length = psw.length();
            for (int i = 0; i<=5; i++){

                // Cells below the typed length get the filled colour and the rest turn white:
                // "123" fills cells 0 to 2 and clears 3 to 5.
                if (i<=length-1){
                    digitViews[i].setBackgroundColor(getResources().getColor(R.color.user_login));
                }else {
                    digitViews[i].setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        }
    }

    @Override
    public void onPasswordComplete(String psw) {
        password = passwordView.getPassWord();
        // Enabled only for a non-empty code.
        loginButton.setEnabled(!TextUtils.isEmpty(password));
        loginButton.setClickable(true);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the title bar's back action. True is returned for every key, so none falls
        // through to default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode== KeyEvent.KEYCODE_BACK){
            if (requestCode == 301){
                Logger.error("RegisterVerify",""+requestCode);
                LoginFragment.startLogin(getContext());
            }else {
                Logger.error("RegisterVerify",""+requestCode);
                RegisterFragment.startForResult(getActivity(),requestCode,type);
            }
            getActivity().finish();
        }
        return true;
    }
}
