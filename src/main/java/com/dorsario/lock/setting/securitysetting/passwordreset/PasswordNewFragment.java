/*
 * Second step of password reset: asks the server for a verification code for the signed-in phone,
 * then submits that code with a new password. onViewCreated reads the phone from UserSession,
 * wires the widgets and loads the local DBUser through UserLoadTask and UserLoadedAction to show
 * the masked number. Requesting a code starts a 60-second countdown subscription that shares the
 * code button with the request callbacks, and either finishing the countdown or failing the
 * request calls resetCountdown. A successful reset logs the user out and opens the login screen; a
 * LoginSuccessEvent then takes the user to MainActivity.
 */
package com.dorsario.lock.setting.securitysetting.passwordreset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.util.PhoneEncoder;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.db.MessageDbHelper;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.login.LoginSuccessEvent;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.network.service.LockApiService;
import com.dorsario.lock.user.UserInfo;
import com.dorsario.lock.utils.Md5Utils;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;

public class PasswordNewFragment extends BaseFragment implements TextWatcher, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Uses the same title string as PasswordResetFragment, so this screen appears as a
     * continuation of the reset flow inside a TitleBarFragmentActivity.
     */
    public static void launch(final Context context) {
        context.startActivity(
                TitleBarFragmentActivity.createIntent(
                        context,
                        context.getString(R.string.security_password_reset),
                        null,
                        PasswordNewFragment.class));
    }

    private Button requestCodeButton;
    private HaloButton nextButton;
    private EditText verifyCodeInput;
    private TextView verifyCodeHint;
    private EditText newPasswordInput;
    private CheckBox showPasswordCheck;
    /**
     * Filled from username in onViewCreated but not read anywhere else in this class.
     */
    private String encodedUsername;
    private String username;
    /**
     * Holds the running countdown so resetCountdown can stop it; stays null until the first code
     * request.
     */
    private Subscription countdownSubscription;
    private Pattern phonePattern = Pattern.compile("^[1][3578][0-9]{9}$");
    private LockApiService apiService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the window from resizing or panning when the soft keyboard opens, for the host
        // activity as a whole, not only this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return inflater.inflate(R.layout.fragment_password_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both the code request and the reset submit use this phone, not text typed on this
        // screen.
        username = UserSession.getCurrentPhone(getContext());
        encodedUsername = PhoneEncoder.encode(username);
        initViews(view);
        // LoginSuccessEvent is handled here because onResetSuccess sends the user to login, and a
        // successful login should land on MainActivity.
        subscribeEvent(LoginSuccessEvent.class, LoginDoneAction.create(this));
    }

    void onLoginSuccess(final LoginSuccessEvent ignored) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * 初始化界面
     */
    public void initViews(View view) {
        // The next button starts disabled and only afterTextChanged enables it once both inputs
        // are valid.
        nextButton = view.findViewById(R.id.btn_request_verify_code_next);
        nextButton.setEnabled(false);
        nextButton.setStatus(0);
        requestCodeButton = view.findViewById(R.id.btn_request_verify_code);
        verifyCodeInput = view.findViewById(R.id.et_request_verify_code);
        verifyCodeHint = view.findViewById(R.id.tv_Verify_Code);
        newPasswordInput = view.findViewById(R.id.et_pwd_new);
        showPasswordCheck = view.findViewById(R.id.cb_view_password);

        // Looks up the DBUser for the session's account id and passes it to showMaskedPhone; no
        // error action is supplied, so the hint stays as laid out if the lookup fails.
        runTask(UserLoadTask.create(this, UserSession.getAccountId(getContext())), UserLoadedAction.create(this), null);

        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        requestCodeButton.setOnClickListener(this);
        showPasswordCheck.setOnCheckedChangeListener(this);
        newPasswordInput.addTextChangedListener(this);
        verifyCodeInput.addTextChangedListener(this);
        // The service is fetched only after the listeners are set, so this method must have run
        // before any click reaches requestVerifyCode or submitReset.
        apiService = ServiceManager.getInstance().getApiService();
    }

    /**
     * Called from UserLoadTask.call; loads by the account id through the user DAO and may return
     * null if no row matches.
     */
    final DBUser loadUser(final String accountId) {
        return (DBUser) DaoManager.getInstance(getContext()).getUserDao().load(accountId);
    }

    /**
     * dbUser must be non-null here, as it is passed to getMaskedPhone; the hint is the prefix
     * string, the masked number, then the suffix string.
     */
    void showMaskedPhone(final DBUser dbUser) {
        verifyCodeHint.setText(getString(R.string.security_phone_change_iverify_code) +
                MessageDbHelper.getMaskedPhone(dbUser) + getString(R.string.security_phone_iverify_code));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_request_verify_code:
                requestVerifyCode(username);
                break;
            case R.id.btn_request_verify_code_next:
                submitReset(username);
                break;
            default:
                break;
        }
    }

    /**
     * 判断电话号码是否为空并发送验证码
     */
    private void requestVerifyCode(final String phone) {
        // An empty phone means no session phone was found, so only a toast is shown and no
        // countdown starts.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getString(R.string.login_phone_number_must_not_empty), getContext());
        } else {
            // Disabling first stops a second tap from starting a second interval while one is
            // running; resetCountdown enables it again.
            requestCodeButton.setEnabled(false);
            // interval(0, 1s) emits 0 at once and then 1, 2, … each second, so the label starts at
            // 60 before the request even returns.
            countdownSubscription =
                    subscribe(
                            Observable.interval(0L, 1L, TimeUnit.SECONDS),
                            CountdownAction.create(this),
                            null);
            // The code goes to the session phone with the country code saved in AppPreferences.
            Observable<ApiResponse<String>> responseObservable = apiService.forgetPwdUserCode(
                    phone,
                    AppPreferences.getCountry(getContext()).countryCode);
            showWaiting();
            // Success only hides the waiting indicator and leaves the countdown running; failure
            // also stops it through onCodeError.
            sendRequest(responseObservable, CodeSentAction.create(this), CodeErrorAction.create(this));
        }
    }

    final void updateCountdown(final Long time) {
        // Trace: tick 0 shows 60, tick 59 shows 1, and tick 60 stops the interval and restores the
        // button, so the user waits 60 seconds before asking again.
        if (time == 60) {
            resetCountdown();
        } else {
            requestCodeButton.setText(String.format(getString(R.string.left_time), (int) (60 - time)));
        }
    }

    final void onCodeSent(final String ignored) {
        hideLoading();
        ToastUtils.show(getString(R.string.please_check_code), getContext());
    }

    /**
     * Stops the countdown first so the user can request a new code at once, then passes the error
     * to the base fragment's handleError.
     */
    final void onCodeError(final Throwable error) {
        resetCountdown();
        handleError(error);
    }

    private void resetCountdown() {
        hideLoading();
        // The check skips unsubscribing when no countdown was ever started or it has already
        // ended, as when a request error follows the 60th tick.
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
        requestCodeButton.setText(R.string.obtain_once_again);
        requestCodeButton.setEnabled(true);
    }

    /**
     * 提交数据
     */
    private void submitReset(final String phone) {
        // The button is only enabled for passwords of at least six characters, but this method
        // does not check the length again.
        String newPassword = newPasswordInput.getEditableText().toString();
        showWaiting();
        // Only the MD5 hex of the new password is sent, together with the typed code, the session
        // phone and the country code.
        sendRequest(
                apiService.forgetPassword(
                        phone,
                        Md5Utils.md5Hex(newPassword),
                        verifyCodeInput.getEditableText().toString(),
                        AppPreferences.getCountry(getContext()).countryCode),
                ResetSuccessAction.create(this),
                ResetErrorAction.create(this));
    }

    /**
     * Order matters: the session is cleared and a UserInfo event posted before login opens with
     * request code 61, and this activity is finished last.
     */
    final void onResetSuccess(final String ignored) {
        hideLoading();
        ToastUtils.show(getString(R.string.password_reset_successful_please_re_login), getContext());
        UserSession.logout(getContext());
        EventBusHelper.getInstance().post(new UserInfo());
        LoginFragment.startLoginForResult(getActivity(), 61);
        getActivity().finish();
    }

    /**
     * Keeps the typed code and password so the user can correct them and submit again.
     */
    final void onResetError(final Throwable ignored) {
        hideLoading();
        ToastUtils.show(getString(R.string.security_password_reset_new_no), getActivity());
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Both inputs share this listener, so each edit re-checks both fields rather than only the
        // one that changed.
        String verifyCode = verifyCodeInput.getEditableText().toString();
        String newPassword = newPasswordInput.getEditableText().toString();
        // Needs a non-empty code and a password of more than five characters; for example "12345"
        // keeps the button disabled and "123456" enables it.
        nextButton.setEnabled(!TextUtils.isEmpty(verifyCode) && newPassword.length() > 5);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_view_password:
                if (isChecked) {
                    // Switches between visible and masked text while keeping plain text input, and
                    // swaps the eye icon to match.
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPasswordCheck.setButtonDrawable(R.drawable.ic_open_see);
                } else {
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPasswordCheck.setButtonDrawable(R.drawable.ic_see_password3);
                }
                // Puts the caret back at the end of the text after the input type changes; skipped
                // for an empty field.
                String password = newPasswordInput.getEditableText().toString();
                if (password.length() > 0) {
                    newPasswordInput.setSelection(password.length());
                }
                break;
            default:
                break;
        }
    }
}
