/*
 * Guards the app with a six-digit number. NumericKeyboard taps fill six PasswordTextView cells
 * from left to right, and the sixth digit triggers checkPassword. checkPassword hashes the digits
 * with a fixed suffix and compares the result with the stored number password. A match clears the
 * skip-verify flag and finishes the hosting activity with RESULT_OK and any passed-on intent. Each
 * miss is counted; the fifth miss, the forget link and a kicked-session argument all log out and
 * open login with the saved account. The fragment runs inside CommonFragmentActivity, either
 * through start for a result or through launch from any context.
 */
package com.dorsario.lock.setting.securitysetting.number.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.util.PhoneEncoder;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.setting.securitysetting.number.view.NumericKeyboard;
import com.dorsario.lock.setting.securitysetting.number.view.PasswordTextView;
import com.dorsario.lock.user.UserInfo;
import com.dorsario.lock.utils.Md5Utils;

/**
 * The app lock by six-digit number: shown when the app opens or returns after more than 30 s in
 * the background while a number password is set. Only the right number lets the user on; back
 * leaves the app, and five wrong numbers (or "forgot") log out and go to the login screen.
 */
public class VerificationNumberPasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Number of misses allowed: the fifth wrong number ends the session.
     */
    private static final int MAX_ERROR_NUM = 5;

    private PasswordTextView[] digitBoxes;
    private TextView promptView;
    /**
     * Account handed to the login screen, encoded with PhoneEncoder.
     */
    private String account;
    /**
     * Wrong attempts, held only in this field, so a new fragment instance starts again at zero.
     */
    private int errorNum;

    /**
     * Verifies and then returns "extra.actions" (the intent to carry out) as the result.
     */
    public static void start(Activity activity, Bundle args, int requestCode) {
        activity.startActivityForResult(createIntent(activity, args), requestCode);
    }

    /**
     * Verifies over whatever is on screen; context may be the application.
     */
    public static void launch(Context context, Bundle args) {
        Intent intent = createIntent(context, args);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context, Bundle args) {
        return CommonFragmentActivity.createIntent(context, "VerificationNumberPasswordFragment", args,
                VerificationNumberPasswordFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification_number_pwd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        account = PhoneEncoder.encode(AppPreferences.getUserName(getActivity()));
        digitBoxes = new PasswordTextView[]{
                (PasswordTextView) view.findViewById(R.id.et_pwd1), (PasswordTextView) view.findViewById(R.id.et_pwd2),
                (PasswordTextView) view.findViewById(R.id.et_pwd3), (PasswordTextView) view.findViewById(R.id.et_pwd4),
                (PasswordTextView) view.findViewById(R.id.et_pwd5), (PasswordTextView) view.findViewById(R.id.et_pwd6)};
        promptView = (TextView) view.findViewById(R.id.tv_number_prompt);
        promptView.setText(getString(R.string.security_number_verification));
        view.findViewById(R.id.tv_again).setOnClickListener(this);
        view.findViewById(R.id.tv_delete).setOnClickListener(this);
        view.findViewById(R.id.tv_number_forget).setOnClickListener(this);
        ((NumericKeyboard) view.findViewById(R.id.numeric_keyboard)).setOnNumberClick(this::inputDigit);
        // The sixth digit completes the number.
        digitBoxes[5].setOnTextChangedListener(text -> checkPassword());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account was signed in elsewhere and the user confirmed the notice: log in again.
        if (getArguments() != null && getArguments().getBoolean("extra.is_kicked")) {
            logoutAndLogin();
        }
    }

    private void inputDigit(int num) {
        for (PasswordTextView box : digitBoxes) {
            // Fills the first empty cell. When all six are full, the digit is dropped.
            if (TextUtils.isEmpty(box.getTextContent())) {
                box.setTextContent(String.valueOf(num));
                return;
            }
        }
    }

    private void deleteDigit() {
        for (int i = digitBoxes.length - 1; i >= 0; i--) {
            // Removes the rightmost filled digit. When every cell is empty, nothing happens.
            if (!TextUtils.isEmpty(digitBoxes[i].getTextContent())) {
                digitBoxes[i].setTextContent("");
                return;
            }
        }
    }

    private void clearText() {
        for (PasswordTextView box : digitBoxes) {
            box.setTextContent("");
        }
    }

    /**
     * Runs when the sixth cell gets a digit, so all six are filled. For example, 1 2 3 4 5 6 is
     * checked as the MD5 of "123456inputCode".
     */
    private void checkPassword() {
        StringBuilder input = new StringBuilder();
        for (PasswordTextView box : digitBoxes) {
            input.append(box.getTextContent());
        }
        // With no saved password nothing matches, so every attempt counts as a miss.
        String saved = AppPreferences.getNumberPassword(getActivity());
        if (saved != null && saved.equals(Md5Utils.md5Hex(input + "inputCode"))) {
            TerminusApplication.getInstance().setSkipVerify(false);
            // The caller's intent, if any, goes back as the result data of a start call.
            Intent actions = getArguments() == null ? null : (Intent) getArguments().getParcelable("extra.actions");
            getActivity().setResult(Activity.RESULT_OK, actions);
            getActivity().finish();
            return;
        }
        errorNum++;
        // On the fifth miss the user gets a message and is logged out instead of getting another
        // try.
        if (errorNum >= MAX_ERROR_NUM) {
            ToastUtils.show(getString(R.string.security_password_error) + MAX_ERROR_NUM
                    + getString(R.string.security_password_frequency), getContext());
            logoutAndLogin();
            return;
        }
        // Misses 1 to 4 turn the prompt red with the count, shake it, and empty all cells for a
        // fresh entry.
        promptView.setTextColor(getResources().getColor(R.color.color_red53));
        promptView.setText(getString(R.string.security_gesture_password_error) + errorNum
                + getString(R.string.security_gesture_error_frequency));
        promptView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
        // Emptying cells is never reported, so this does not call checkPassword again.
        clearText();
    }

    private void logoutAndLogin() {
        // The skip flag is cleared before leaving, the same as on success.
        TerminusApplication.getInstance().setSkipVerify(false);
        UserSession.logout(getContext());
        EventBusHelper.getInstance().post(new UserInfo());
        LoginFragment.startLoginWithPhone(getActivity(), account, true);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_again:
                clearText();
                break;
            case R.id.tv_delete:
                deleteDigit();
                break;
            case R.id.tv_number_forget:
                logoutAndLogin();
                break;
        }
    }

    /**
     * Back does not skip the lock: the app goes to the background instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Moves the whole task back, whichever activity is its root, so the lock is still
            // showing when the app returns.
            getActivity().moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
