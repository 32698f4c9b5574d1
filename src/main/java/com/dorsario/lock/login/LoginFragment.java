/*
 * Drives the login screen. A two-tab pager switches between verification-code login and password
 * login, and text watchers decide when the login and get-code buttons are enabled. Every route
 * ends in saveLoginAndFinish: code login, MD5-hashed password login, or WeChat authorization
 * followed by a server account login. That method stores the token and user id, writes the user to
 * the database through subscribeTask and posts a LoginSuccessEvent; this fragment listens for that
 * event and only then sets the activity result and finishes. loginMode, set by the tab listener or
 * by request code 61, decides which input getPassword reads and which endpoint onClick calls. The
 * WeChat path keeps the parsed user info in a field because the later result handler passes it on
 * to the binding or device-verification screens.
 */
package com.dorsario.lock.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.util.DeviceInfo;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.component.base.BackClickListener;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.SingleTaskActivity;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.bean.TaskException;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.helper.DisplayUtils;
import com.dorsario.component.helper.DrawableUtils;
import com.dorsario.component.tab.AppViewPager;
import com.dorsario.component.views.AppTitleBar;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.ActivityRegistry;
import com.dorsario.lock.community.visitor.CountryCodeFragment;
import com.dorsario.lock.community.visitor.bean.CountryCodeBean;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.db.MessageDbHelper;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.library.DeviceFoundNotifier;
import com.dorsario.lock.login.bean.LoginBean;
import com.dorsario.lock.login.bean.WXUserinfoBean;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.utils.GsonHolder;
import com.dorsario.lock.utils.Logger;
import com.dorsario.lock.utils.Md5Utils;
import com.dorsario.lock.webkit.WebViewFragment;

import java.io.Reader;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class LoginFragment extends BaseFragment
    implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
    MessageHandler.MessageCallback, BackClickListener {
  private TextView countryCodeText;
  private EditText usernameInput;
  private TextView usernameLabel;
  private LinearLayout orLayout;
  private EditText passwordInput;
  private EditText verifyCodeInput;
  private HaloButton loginButton;
  private TextView registerText;
  private TextView findPasswordText;
  private ImageView weixinLoginImage;
  private CheckBox viewPasswordCheckBox;
  private LinearLayout registerOrFindLayout;
  private LinearLayout protocolLayout;
  private LinearLayout errorLayout;
  private View loginLine1;
  private View loginLine2;
  private TabLayout tabLayout;
  private AppViewPager keyViewPager;
  private AppTitleBar titleBar;
  private TextView verifyCodeText;
  private RelativeLayout codeNameLayout;

  /**
   * Replaced in onViewCreated by the stored country and again when the country picker returns; it
   * is sent with every login and code request.
   */
  private String mCountryCode = "86";
  private Toast exitToast = null;
  private MessageHandler handler;
  private ScrollView scrollView;
  private boolean isWaitingForResult;

  private KeyPagerAdapter keyPagerAdapter;

  /**
   * COUNTRYKEY means code login (tab 0) and USERNAME means password login (tab 1). getPassword and
   * onClick both branch on this value.
   */
  private int loginMode = COUNTRYKEY;
  private final static int COUNTRYKEY = 0;
  private final static int USERNAME = 1;

  private static final int MSG_DISMISS_BACK = 1002;
  private static final int COUNT_DOWN = 60;

  /**
   * Stops afterTextChanged from re-enabling the get-code button while the 60-second countdown is
   * still running.
   */
  private boolean isCountingDown = false;
  private boolean isNumberLogin = false;

  /**
   * Reassigned from the input on every text change and again in onClick, so it holds the latest
   * name rather than a saved one.
   */
  private String username;
  private String phoneNumber;
  /**
   * Read from the "extra.request.code" argument; the value 61 makes the screen open on the
   * password tab.
   */
  private int requestCode = 0;
  /**
   * Kept so resetVerifyCode can stop the one-second interval once the countdown reaches zero.
   */
  private Subscription codeCountdownSubscription;
  private LockApiService accountService;
  /**
   * Filled by fetchWeChatUserInfo before the server login runs, then read by onWeChatLoginResult
   * to pass on to binding or device verification.
   */
  private WXUserinfoBean wxUserInfo;

  /**
   * Holds the times of recent back presses and never more than two; onBackClick compares the pair
   * to detect a double press.
   */
  private LinkedList<Long> backPressTimes = new LinkedList<>();

  /**
   * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-activity context such as an application
   * or service context.
   */
  public static void startLogin(Context context) {
    Intent intent = SingleTaskActivity.createIntent(context, "", null, LoginFragment.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public static void startLoginForResult(Fragment context, int requestCode) {
    startLoginForResult(context, requestCode, false);
  }

  /**
   * isUseNumber is read in onLoginSucceeded, which then returns an intent carrying the
   * "village.type" extra instead of a null result.
   */
  public static void startLoginForResult(Fragment context, int requestCode, boolean isUseNumber) {
    Bundle bundle = new Bundle();
    bundle.putInt("extra.request.code", requestCode);
    bundle.putBoolean("extra.use.number", isUseNumber);
    Intent intent = SingleTaskActivity.createIntent(context.getContext(), "LoginFragment", bundle, LoginFragment.class);
    context.startActivityForResult(intent, requestCode);
  }

  public static void startLoginForResult(Activity activity, int requestCode) {
    Bundle bundle = new Bundle();
    bundle.putInt("extra.request.code", requestCode);
    Intent intent = SingleTaskActivity.createIntent(activity, "LoginFragment", bundle, LoginFragment.class);
    activity.startActivityForResult(intent, requestCode);
  }

  public static void startLoginWithPhone(Activity activity, String phoneNumber) {
    Bundle bundle = new Bundle();
    bundle.putString("extra.phone", phoneNumber);
    activity.startActivity(SingleTaskActivity.createIntent(activity, "LoginFragment", bundle, LoginFragment.class));
  }

  /**
   * isNumberPwd later decides whether onPasswordLoginSuccess clears the stored number password or
   * the gesture password.
   */
  public static void startLoginWithPhone(Activity activity, String phoneNumber, boolean isNumberPwd) {
    Bundle bundle = new Bundle();
    bundle.putString("extra.phone", phoneNumber);
    bundle.putBoolean("extra.isnumber", isNumberPwd);
    activity.startActivity(SingleTaskActivity.createIntent(activity, "LoginFragment", bundle, LoginFragment.class));
  }

  /**
   * Shared exit point for every successful login. It clears remembered-credential keys, stores
   * token and user ids, then saves the user and posts the event that makes onLoginSucceeded finish
   * the activity.
   */
  public static void saveLoginAndFinish(final BaseFragment fragment, final LoginBean data) {
    SharedPreferences profile = fragment.getContext().getSharedPreferences("KeyTypeOrName", Context.MODE_PRIVATE);
    profile.edit().remove("key_rember").remove("key_username").remove("key_pwd").apply();
    AppPreferences.setAccessToken(fragment.getContext(), data.token);
    AppPreferences.setUserId(fragment.getContext(), data.id);
    DeviceFoundNotifier.setUserId(fragment.getContext(), data.id);
    DeviceFoundNotifier.setPhoneNumber(fragment.getContext(), data.phoneNumber);
    // saveUserToDb's Boolean result is handed to postLoginEvent, so the event is posted only after
    // the database write has been attempted.
    fragment.subscribeTask(() -> saveUserToDb(data, fragment), result -> postLoginEvent(data, result), null);
  }

  /**
   * Returns false if converting the bean or inserting it throws, and true otherwise.
   * insertOrReplace lets a repeated login overwrite the earlier row instead of failing.
   */
  static Boolean saveUserToDb(LoginBean subject, BaseFragment fragment) {
    try {
      final DBUser dbUser = MessageDbHelper.toDBUser(subject);
      DaoManager.getInstance(fragment.getContext()).getUserDao().insertOrReplace(dbUser);
    } catch (Exception ex) {
      return false;
    }
    return true;
  }

  /**
   * Posts the event whatever the save returned; result is not read here.
   */
  static void postLoginEvent(LoginBean subject, Boolean result) {
    EventBusHelper.getInstance().post(new LoginSuccessEvent(subject));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Panning the window instead of resizing it keeps the input fields in place when the soft
    // keyboard opens.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    return inflater.inflate(R.layout.fragment_login, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mCountryCode = AppPreferences.getCountry(getContext()).countryCode;
    titleBar = (AppTitleBar) view.findViewById(R.id.titlebar);

    titleBar.setBackgroundColor(Color.TRANSPARENT);
    titleBar.setTitle("");
    titleBar.setVisibility(View.INVISIBLE);
    final Bundle param = getArguments();
    if (param != null) {
      isNumberLogin = param.getBoolean("extra.isnumber");
      phoneNumber = param.getString("extra.phone");
      requestCode = param.getInt("extra.request.code");
      // A preset phone number marks a forced re-login, so the back arrow is hidden.
      if (!TextUtils.isEmpty(phoneNumber)) {
        titleBar.hideBack();
      }
    }
    handler = new MessageHandler(this);
    codeNameLayout = (RelativeLayout) view.findViewById(R.id.rl_code_name);
    countryCodeText = (TextView) view.findViewById(R.id.tv_country_code);
    usernameInput = (EditText) view.findViewById(R.id.et_username);
    usernameLabel = (TextView) view.findViewById(R.id.tv_username);
    orLayout = (LinearLayout) view.findViewById(R.id.tv_huo);
    passwordInput = (EditText) view.findViewById(R.id.et_pwd);
    verifyCodeInput = (EditText) view.findViewById(R.id.et_pwd_message);
    loginButton = (HaloButton) view.findViewById(R.id.btn_login);
    loginButton.setStatus(0);
    registerText = (TextView) view.findViewById(R.id.tv_register);
    findPasswordText = (TextView) view.findViewById(R.id.tv_find_password);
    findPasswordText.setClickable(true);
    weixinLoginImage = (ImageView) view.findViewById(R.id.iv_weixin_login);
    viewPasswordCheckBox = (CheckBox) view.findViewById(R.id.cb_view_password);
    registerOrFindLayout = (LinearLayout) view.findViewById(R.id.ll_register_or_find_password);
    protocolLayout = (LinearLayout) view.findViewById(R.id.ll_tsl);
    errorLayout = (LinearLayout) view.findViewById(R.id.ll_error);
    loginLine1 = view.findViewById(R.id.loginLine1);
    loginLine2 = view.findViewById(R.id.loginLine2);
    keyViewPager = (AppViewPager) view.findViewById(R.id.vp_key_list);
    keyViewPager.setViewTouchMode(true);
    tabLayout = (TabLayout) view.findViewById(R.id.pagerindicator);
    keyPagerAdapter = new KeyPagerAdapter(getChildFragmentManager());
    keyViewPager.setAdapter(keyPagerAdapter);
    verifyCodeText = (TextView) view.findViewById(R.id.tv_ver_code);
    // Stays disabled until afterTextChanged sees more than 10 characters in the username field.
    verifyCodeText.setEnabled(false);
    verifyCodeText.setOnClickListener(this);
    // Applies the same visibility as the tab listener's second branch, because selecting the page
    // here does not run that listener.
    if (requestCode == 61) {
      keyViewPager.setCurrentItem(1);
      loginMode = USERNAME;
      registerOrFindLayout.setVisibility(View.VISIBLE);
      passwordInput.setVisibility(View.VISIBLE);
      verifyCodeInput.setVisibility(View.GONE);
      viewPasswordCheckBox.setVisibility(View.VISIBLE);
      verifyCodeText.setVisibility(View.INVISIBLE);
    } else {
      loginMode = COUNTRYKEY;
      keyViewPager.setCurrentItem(0);
    }
    tabLayout.setupWithViewPager(keyViewPager);
    // Subclassing ViewPagerOnTabSelectedListener and calling super keeps the pager page in step
    // with the tab while also switching which fields are shown.
    tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(keyViewPager) {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
        // first tab: login with verification code, second tab: login with password
        if (tab.getPosition() == 0) {
          loginMode = COUNTRYKEY;
          registerOrFindLayout.setVisibility(View.GONE);
          verifyCodeInput.setVisibility(View.VISIBLE);
          passwordInput.setVisibility(View.GONE);
          viewPasswordCheckBox.setVisibility(View.INVISIBLE);
          verifyCodeText.setVisibility(View.VISIBLE);
        } else {
          loginMode = USERNAME;
          registerOrFindLayout.setVisibility(View.VISIBLE);
          passwordInput.setVisibility(View.VISIBLE);
          verifyCodeInput.setVisibility(View.GONE);
          viewPasswordCheckBox.setVisibility(View.VISIBLE);
          verifyCodeText.setVisibility(View.INVISIBLE);
        }
      }
    });
    keyViewPager.setOnClickListener(this);
    // With a preset phone the field is filled and set to TYPE_NULL so it cannot be edited, and the
    // register, find-password and WeChat options are hidden.
    if (!TextUtils.isEmpty(phoneNumber)) {
      usernameInput.setText(phoneNumber);
      usernameInput.setInputType(InputType.TYPE_NULL);
      registerOrFindLayout.setVisibility(View.GONE);
      weixinLoginImage.setVisibility(View.INVISIBLE);
      orLayout.setVisibility(View.INVISIBLE);
    } else {
      usernameInput.setText(AppPreferences.getUserName(getActivity()));
    }
    usernameInput.setOnFocusChangeListener(this::onUsernameFocusChanged);
    passwordInput.setOnFocusChangeListener(this::onPasswordFocusChanged);
    verifyCodeInput.setOnFocusChangeListener(this::onVerifyCodeFocusChanged);
    view.findViewById(R.id.tv_private_protocol).setOnClickListener(this::openPrivacyPolicy);
    loginButton.setOnClickListener(this);
    // The login button starts disabled; only afterTextChanged enables it once both fields hold
    // enough text.
    loginButton.setClickable(false);
    loginButton.setEnabled(false);
    registerText.setOnClickListener(this);
    findPasswordText.setOnClickListener(this);
    weixinLoginImage.setOnClickListener(this);
    countryCodeText.setOnClickListener(this);
    usernameInput.addTextChangedListener(this);
    passwordInput.addTextChangedListener(this);
    verifyCodeInput.addTextChangedListener(this);
    scrollView = (ScrollView) view.findViewById(R.id.login_scrollview);
    viewPasswordCheckBox.setOnCheckedChangeListener(this);
    accountService = ServiceManager.getInstance().getApiService();
    // Both events arrive from outside this screen: LoginSuccessEvent from postLoginEvent and
    // WeChatAuthEvent after the WeChat app returns.
    subscribeEvent(LoginSuccessEvent.class, this::onLoginSucceeded);
    subscribeEvent(WeChatAuthEvent.class, this::onWeChatAuthResult);

    // This runs after the phone prefill above, so a non-empty stored user name replaces that text
    // and the cursor is moved to its end.
    if (!TextUtils.isEmpty(AppPreferences.getUserName(getContext()))) {
      usernameInput.setText(AppPreferences.getUserName(getContext()));
      usernameInput.setSelection(AppPreferences.getUserName(getContext()).length());
    }
    countryCodeText.setText("+" + mCountryCode);
  }

  /**
   * Focus handlers colour the underline under the focused field and reset it to white when focus
   * leaves.
   */
  final void onUsernameFocusChanged(View v, boolean hasFocus) {
    if (hasFocus) {
      loginLine1.setBackgroundColor(getResources().getColor(R.color.user_login));
      usernameInput.setCursorVisible(true);
    } else {
      loginLine1.setBackgroundColor(Color.WHITE);
    }
  }

  final void onPasswordFocusChanged(View v, boolean hasFocus) {
    if (hasFocus) {
      loginLine2.setBackgroundColor(getResources().getColor(R.color.user_login));
      passwordInput.setCursorVisible(true);
    } else {
      loginLine2.setBackgroundColor(Color.WHITE);
    }
  }

  /**
   * Shares loginLine2 with the password field, because the tab listener shows only one of the two
   * inputs at a time.
   */
  final void onVerifyCodeFocusChanged(View v, boolean focussed) {
    if (focussed) {
      loginLine2.setBackgroundColor(getResources().getColor(R.color.user_login));
      passwordInput.setCursorVisible(true);
    } else {
      loginLine2.setBackgroundColor(Color.WHITE);
    }
  }

  final void openPrivacyPolicy(View view) {
    //启动隐私协议
    String url = ServiceManager.staticBaseUrl + "/projects/xieyi/yinsizhengce.html";
    WebViewFragment.open(url, getActivity());
  }

  /**
   * Runs for every LoginSuccessEvent. It clears the logout token, returns RESULT_OK (with an extra
   * when "extra.use.number" was set) and closes the activity.
   */
  void onLoginSucceeded(LoginSuccessEvent event) {
    AppPreferences.setLogoutToken(getContext(), "");
    if (getArguments().getBoolean("extra.use.number")) {
      Intent intent = new Intent();
      intent.putExtra("village.type", "empty.type");
      getActivity().setResult(Activity.RESULT_OK, intent);
    } else {
      getActivity().setResult(Activity.RESULT_OK, null);
    }
    getActivity().finish();
  }

  @Override
  public void onClick(View v) {
    Observable<ApiResponse<LoginBean>> call;
    switch (v.getId()) {
      case R.id.tv_country_code:
        CountryCodeFragment.startForResult(this, 11);
        break;
      case R.id.btn_login:
        // With a preset phone the login uses the stored user name, because the visible field was
        // filled from the argument. Otherwise the typed name is saved for next time.
        if (!TextUtils.isEmpty(phoneNumber)) {
          username = AppPreferences.getUserName(getActivity());
        } else {
          username = getUserName();
          AppPreferences.setUserName(getActivity(), username);
        }
        // getUserName always returns the field text, so null can only come from the stored name on
        // the preset-phone branch.
        if (username == null) {
          ToastUtils.show(getString(R.string.login_phone_number_not_right), getContext());
          return;
        }
        final String password = getPassword();
        showWaiting();
        DisplayUtils.hideKeyboard(getActivity());
        // Code login sends the typed code as it is. Password login sends an MD5 hex digest of the
        // password plus the JPush registration id.
        if (loginMode == COUNTRYKEY) {
          call = accountService.loginByCode(username, password, mCountryCode);
          sendRequest(call, this::onLoginSuccess, this::onCodeLoginError);
        } else {
          call = accountService.login(username, Md5Utils.md5Hex(password), mCountryCode,
              JPushInterface.getRegistrationID(getContext()));
          sendRequest(call, this::onPasswordLoginSuccess, this::handleLoginError);
        }

        break;
      case R.id.tv_ver_code:
        // The code is requested for the typed field text, even when a preset phone was used to
        // fill it.
        showWaiting();
        sendRequest(accountService.getPhoneCode(getUserName(), mCountryCode),
            this::onVerifyCodeSent, this::onVerifyCodeRequestError);
        break;
      case R.id.tv_find_password:
        RegisterFragment.startForResult(getActivity(), 10, "2");//2表示找回密码
        break;
      case R.id.tv_register:
        RegisterLiteFragment.start(getContext(), "1");//这个是1 表示注册
        break;
      case R.id.iv_weixin_login:
        loginWithWeChat();
        break;
    }
  }

  /**
   * MainActivity is started first; this screen closes later, when onLoginSucceeded receives the
   * event posted by saveLoginAndFinish.
   */
  final void onLoginSuccess(LoginBean result) {
    Intent intent = new Intent(getContext(), MainActivity.class);
    intent.putExtra("check.bluetooth", "check.bluetooth");
    startActivity(intent);
    saveLoginAndFinish(this, result);
  }

  final void onCodeLoginError(Throwable err) {
    handleLoginError(err);
  }

  final void onPasswordLoginSuccess(LoginBean result) {
    Intent intent = new Intent(getContext(), MainActivity.class);
    intent.putExtra("check.bluetooth", "check.bluetooth");
    startActivity(intent);
    // Stored lock passwords are cleared only on the preset-phone re-login path. isNumberLogin
    // chooses between the number password and the gesture password.
    if(!TextUtils.isEmpty(phoneNumber) ){
      if(isNumberLogin) {
        AppPreferences.clearNumberPassword(getContext());
      }else {
        AppPreferences.clearGesturePassword(getContext());
      }
    }
    saveLoginAndFinish(this, result);
  }

  /**
   * After the code is sent, the code field is focused and the keyboard is raised before the
   * countdown starts.
   */
  final void onVerifyCodeSent(Object result) {
    ToastUtils.show(getString(R.string.please_check_code), getContext());
    hideLoading();
    //将验证码那个EditText 重新获取焦点保持弹出软键盘状态
    verifyCodeInput.setFocusable(true);
    verifyCodeInput.setFocusableInTouchMode(true);
    verifyCodeInput.requestFocus();
    InputMethodManager inputManager = (InputMethodManager) verifyCodeInput
        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputManager.showSoftInput(verifyCodeInput, 0);
    startCountdown();
  }

  final void onVerifyCodeRequestError(Throwable err) {
    hideLoading();
    handleError(err);
  }

  /**
   * interval(0, 1, SECONDS) emits 0 at once and then 1, 2, 3 and so on each second, feeding
   * updateCountdown.
   */
  private void startCountdown() {
    codeCountdownSubscription = subscribe(
        Observable.interval(0, 1, TimeUnit.SECONDS), this::updateCountdown, null);
  }

  /**
   * The label shows COUNT_DOWN minus the tick, for example tick 0 shows 60 and tick 59 shows 1;
   * tick 60 stops the countdown and restores the button.
   */
  void updateCountdown(Long second) {
    if (second == COUNT_DOWN) {
      resetVerifyCode();
    } else {
      isCountingDown = true;
      verifyCodeText.setEnabled(false);
      verifyCodeText.setBackground(getResources().getDrawable(R.drawable.btn_login_verifycode_unclickbg));
      int left = COUNT_DOWN - second.intValue();
      verifyCodeText.setText(String.format(getString(R.string.left_time_second), left));
    }
  }

  /**
   * Unsubscribes only a live subscription, then re-enables the button whatever the current
   * username length is.
   */
  private void resetVerifyCode() {
    if (codeCountdownSubscription != null && !codeCountdownSubscription.isUnsubscribed()) {
      codeCountdownSubscription.unsubscribe();
    }
    isCountingDown = false;
    verifyCodeText.setEnabled(true);
    verifyCodeText.setBackground(getResources().getDrawable(R.drawable.btn_login_verify_clickbg));
    verifyCodeText.setText(getString(R.string.get_verify));
  }

  /**
   * In code mode the "password" is the verification code, so the six-character minimum in
   * afterTextChanged applies to the code as well.
   */
  private String getPassword() {
    return loginMode == COUNTRYKEY ? verifyCodeInput.getEditableText().toString() :
        passwordInput.getEditableText().toString();
  }

  private String getUserName() {
    return usernameInput.getEditableText().toString();
  }


  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    errorLayout.setVisibility(View.INVISIBLE);
  }

  /**
   * Example: a username of "13800000000" (11 characters) and a 6-character password enable login
   * and, if no countdown is running, the get-code button. With 5 characters the login button stays
   * disabled.
   */
  @Override
  public void afterTextChanged(Editable s) {
    username = getUserName();
    String pwd = getPassword();
    loginButton.setEnabled(!TextUtils.isEmpty(username) && pwd.length() > 5);
    loginButton.setClickable(!TextUtils.isEmpty(username) && pwd.length() > 5);
    if (usernameInput.length() > 10) {
      if (!isCountingDown) {
        verifyCodeText.setEnabled(true);
        verifyCodeText.setBackground(getResources().getDrawable(R.drawable.btn_login_verify_clickbg));
      }
    } else {
      verifyCodeText.setEnabled(false);
      verifyCodeText.setBackground(getResources().getDrawable(R.drawable.btn_login_verifycode_unclickbg));
    }
    DrawableUtils.createDrawable(getResources().getColor(R.color.statistic_light_green),
        getResources().getColor(R.color.stock_color), 8, 100);
  }

  /**
   * setInputType resets the cursor, so the selection is moved back to the end of any typed text.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      passwordInput.setInputType(0x091);
      viewPasswordCheckBox.setButtonDrawable(R.drawable.ic_open_see);
    } else {
      passwordInput.setInputType(0x081);
      viewPasswordCheckBox.setButtonDrawable(R.drawable.ic_see_password3);
    }
    String pwd = getPassword();
    if (pwd.length() > 0) {
      passwordInput.setSelection(pwd.length());
    }
  }

  /**
   * Clears the waiting state and drops the toast reference when MSG_DISMISS_BACK arrives; all
   * other messages are ignored.
   */
  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case MSG_DISMISS_BACK:
        isWaitingForResult = false;
        exitToast = null;
        break;
      default:
        break;
    }
  }

  /**
   * Status -5 hands the typed credentials and country code to LoginVerifyDeviceFragment and closes
   * this screen. Status -9 only shows the inline error row. Every other error goes to the base
   * handler.
   */
  final void handleLoginError(Throwable err) {
    hideLoading();
    if (err instanceof TaskException) {
      int status = ((TaskException) err).status;
      if (status == -5) {
        username = getUserName();
        String pw = getPassword();
        LoginVerifyDeviceFragment.start(getContext(), username, pw, mCountryCode, 3 + "");
        getActivity().finish();
        return;
      } else if (status == -9) {
        errorLayout.setVisibility(View.VISIBLE);
        return;
      }
    }
    super.handleError(err);
  }

  /**
   * Shows a toast if WeChat is not installed. Otherwise the WeChat button is disabled for one
   * second, to block repeated taps while the auth request is sent.
   */
  public void loginWithWeChat() {
    final SendAuth.Req req = new SendAuth.Req();
    req.scope = "snsapi_userinfo";
    req.state = "wechat_sdk_demo_test";
    final IWXAPI wxapi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
    if (wxapi.isWXAppInstalled()) {
      weixinLoginImage.setEnabled(false);
      Observable<Long> delay = Observable.timer(1, TimeUnit.SECONDS);
      subscribe(delay, this::enableWeChatButton, null);
      wxapi.sendReq(req);
    } else {
      ToastUtils.show(getString(R.string.wechat_is_not_installed), getContext());
    }
  }

  void enableWeChatButton(Long time) {
    weixinLoginImage.setEnabled(true);
  }

  /**
   * Only errCode 0 continues. The code is exchanged through validateLogin, and flatMap chains the
   * account login onto that response.
   */
  void onWeChatAuthResult(WeChatAuthEvent event) {
    if (event.authResp.errCode == 0) {
      Observable<ApiResponse<LoginBean>> call = ServiceManager.getInstance().getDoorService()
          .validateLogin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", event.authResp.code, "authorization_code")
          .flatMap(this::fetchWeChatUserInfo);
      showWaiting();
      subscribeObservable(call, this::onWeChatLoginResult, this::onWeChatLoginError);
    }
  }

  /**
   * Parses the token response into wxUserInfo and tags it with the current country code. An
   * errcode above 40000 becomes a WXException; otherwise it returns the server call that logs in
   * with the WeChat openid and tokens.
   */
  Observable<ApiResponse<LoginBean>> fetchWeChatUserInfo(final ResponseBody body) {
    Observable<ApiResponse<LoginBean>> call = null;
    Reader reader = null;
    try {
      reader = body.charStream();
      wxUserInfo = GsonHolder.getGson().fromJson(reader, WXUserinfoBean.class);
      wxUserInfo.countryCode = mCountryCode;
      if (wxUserInfo.errcode > 40000) {
        return Observable.error(new WXException("errcode is:" + wxUserInfo.errcode + " errmsg is: " + wxUserInfo.errmsg));
      } else {
        call = ServiceManager.getInstance().getApiService()
                .outerAccountLogin(wxUserInfo.openid, wxUserInfo.accessToken, wxUserInfo.refreshToken,
                    wxUserInfo.expiresIn,
                    wxUserInfo.scope, 1, JPushInterface.getRegistrationID(getContext()));
      }
    } catch (Exception err) {
      // Any parse failure, including a null bean from an empty body, is turned into an error
      // observable so it reaches onWeChatLoginError.
      call = Observable.error(err);
    } finally {
      Util.closeQuietly(reader);
    }
    return call;
  }

  /**
   * errorCode -1 opens the WeChat binding screen with the saved user info. -5 sends the returned
   * phone number to device verification and closes this screen. Anything else shows the server
   * message.
   */
  final void onWeChatLoginResult(ApiResponse<LoginBean> result) {
    hideLoading();
    if (result.isSuccess()) {
      saveLoginAndFinish(this, result.data);
    } else if (result.errorCode == -1) {
      BindWeiXinFragment.start(getContext(), wxUserInfo);
    } else if (result.errorCode == -5) {
      LoginVerifyDeviceFragment.startWithWeChat(getContext(), result.data.phoneNumber, wxUserInfo);
      getActivity().finish();
    } else {
      ToastUtils.show(result.message, getContext());
    }
  }

  final void onWeChatLoginError(Throwable err) {
    hideLoading();
    // WXException failures are only logged, with no message to the user.
    if (err instanceof WXException) {
      Logger.warn("WXException", "getWXAccessToken: ", err);
    } else {
      handleError(err);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onActivityResult(int resultId, int result, Intent data) {
    super.onActivityResult(resultId, result, data);
    if (Activity.RESULT_OK != result) {
      return;
    }
    switch (resultId) {
      case 11: {
        final CountryCodeBean countryCode = data.getParcelableExtra("country.bean");
        countryCodeText.setText("+" + countryCode.countryCode);
        mCountryCode = countryCode.countryCode;
        AppPreferences.setCountry(getContext(), countryCode);
      }
      break;
    }
  }

  /**
   * Example: presses at 1000 ms and 3000 ms are 2000 ms apart, below 2500, so every activity is
   * finished and false is returned. Presses at 1000 ms and 4000 ms drop the first time and keep
   * waiting.
   */
  @Override
  public boolean onBackClick() {
    long now = System.currentTimeMillis();
    backPressTimes.addLast(now);
    exitToast = com.dorsario.component.dialog.ToastUtils.show(getString(R.string.exit_app_prompt), getContext());
    // two back presses within 2.5 seconds exit the app
    if (backPressTimes.size() == 2) {
      if ((backPressTimes.get(1) - backPressTimes.get(0)) < 2500) {
        exitToast.cancel();
        DeviceInfo.setExitFlag(true);
        ActivityRegistry.finishAll();
        return false;
      } else {
        backPressTimes.removeFirst();
      }
    }
    return true;
  }

  /**
   * Supplies the two tabs. Each page is a new LoginWayFragment, while the input fields live in
   * this fragment's own layout.
   */
  public class KeyPagerAdapter extends FragmentPagerAdapter {

    /**
     * The array length sets the page count, and each entry is the title of the matching tab.
     */
    private String[] titles = {"快捷登录", "账号登录"};

    private FragmentManager fragmentManager;

    public KeyPagerAdapter(FragmentManager fm) {
      super(fm);
      fragmentManager = fm;
    }

    @Override
    public Object instantiateItem(View container, int position) {
      return getItem(position);
    }

    @Override
    public Fragment getItem(int position) {
      return new LoginWayFragment();
    }

    @Override
    public int getCount() {
      return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles[position];
    }
  }
}
