/*
 * Gates the app behind the stored gesture password. GestureContentView draws the pad and checks
 * input against AppPreferences.getGesturePassword. Its listener sends failures to onWrongGesture
 * and success to onVerified. Success finishes with RESULT_OK and the caller's "extra.actions"
 * intent. Too many misses, "forgot", or an "extra.is_kicked" argument all go through
 * logoutAndLogin, which ends the session and opens the phone login.
 */
package com.dorsario.lock.setting.securitysetting.gesture.fragment;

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
import android.widget.FrameLayout;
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
import com.dorsario.lock.setting.securitysetting.gesture.view.GestureContentView;
import com.dorsario.lock.setting.securitysetting.gesture.view.GestureDrawline;
import com.dorsario.lock.user.UserInfo;

/**
 * The app lock by gesture: shown when the app opens or returns after more than 30 s in the
 * background while a gesture password is set. Only the right gesture lets the user on; back
 * leaves the app, and five wrong gestures (or "forgot") log out and go to the login screen.
 */
public class VerificationGesturePasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The count is compared with >=, so the fifth counted miss triggers the logout.
     */
    private static final int MAX_ERROR_NUM = 5;

    private GestureContentView contentView;
    private TextView tipView;
    private String account;
    /**
     * Held only in this fragment instance, so a new instance starts again at 0.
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
        // An Activity context can start activities in its own task. Any other context, such as the
        // application, needs NEW_TASK to start one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static Intent createIntent(Context context, Bundle args) {
        return CommonFragmentActivity.createIntent(context, "VerificationGesturePasswordFragment", args,
                VerificationGesturePasswordFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification_gesture_pwd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The account is read here, before any logout, and later handed to the login screen.
        account = PhoneEncoder.encode(AppPreferences.getUserName(getActivity()));
        tipView = (TextView) view.findViewById(R.id.tv_gesture_verify_tip);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(getString(R.string.security_gesture_verification));
        view.findViewById(R.id.tv_number_forget).setOnClickListener(this);
        FrameLayout container = (FrameLayout) view.findViewById(R.id.fl_gesture_verify_container);
        // The second argument is true and the stored gesture is what input is checked against. The
        // listener below is the only link from the pad to this fragment.
        contentView = new GestureContentView(getActivity(), true, AppPreferences.getGesturePassword(getActivity()),
                new GestureDrawline.GestureListener() {
                    @Override
                    public void onGestureFinished(String inputCode) {
                        // onGestureFinished is handled as a failed attempt and receives the code
                        // that was entered.
                        onWrongGesture(inputCode);
                    }

                    @Override
                    public void onResetGesture() {
                        // onResetGesture is handled as a passed check.
                        onVerified();
                    }
                });
        contentView.setParentView(container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account was signed in elsewhere and the user confirmed the notice: log in again.
        if (getArguments() != null && getArguments().getBoolean("extra.is_kicked")) {
            logoutAndLogin();
        }
    }

    private void onWrongGesture(String inputCode) {
        tipView.setTextColor(getResources().getColor(R.color.color_red53));
        // Input that is null, empty or shorter than 4 gets the "at least four" tip and an
        // immediate reset, and does not count toward errorNum.
        if (TextUtils.isEmpty(inputCode) || inputCode.length() < 4) {
            tipView.setText(R.string.security_number_gesture_four);
            contentView.resetAfterDelay(0);
            return;
        }
        // Example: after four counted misses the tip shows 4 and shakes, and the fifth miss logs
        // out instead.
        errorNum++;
        if (errorNum >= MAX_ERROR_NUM) {
            // The message is built from two string resources with MAX_ERROR_NUM placed between
            // them.
            ToastUtils.show(getString(R.string.security_password_error) + MAX_ERROR_NUM
                    + getString(R.string.security_password_frequency), getContext());
            logoutAndLogin();
            return;
        }
        // The 1300 ms delay leaves the wrong pattern on screen briefly before the pad clears.
        contentView.resetAfterDelay(1300);
        tipView.setText(getString(R.string.security_gesture_password_error) + errorNum
                + getString(R.string.security_gesture_error_frequency));
        tipView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
    }

    private void onVerified() {
        // The application's skip-verify flag is cleared on both the success path and the logout
        // path.
        TerminusApplication.getInstance().setSkipVerify(false);
        // Without arguments the result carries a null data intent.
        Intent actions = getArguments() == null ? null : (Intent) getArguments().getParcelable("extra.actions");
        getActivity().setResult(Activity.RESULT_OK, actions);
        getActivity().finish();
    }

    private void logoutAndLogin() {
        TerminusApplication.getInstance().setSkipVerify(false);
        // The session ends and a new UserInfo event is posted before the login screen opens, so
        // subscribers are told about the change first.
        UserSession.logout(getContext());
        EventBusHelper.getInstance().post(new UserInfo());
        // The login screen is given the account saved when the view was created. This activity
        // then finishes so that it does not stay under the login screen.
        LoginFragment.startLoginWithPhone(getActivity(), account);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_number_forget) {
            logoutAndLogin();
        }
    }

    /**
     * Back does not skip the lock: the app goes to the background instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // moveTaskToBack(true) moves the whole task back even when this activity is not its
            // root. The fragment stays up, so the lock is still shown when the user returns.
            getActivity().moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
