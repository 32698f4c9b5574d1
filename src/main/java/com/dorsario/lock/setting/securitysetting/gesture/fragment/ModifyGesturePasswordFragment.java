/*
 * Verifies the current gesture before the user may change it. onViewCreated encodes the stored
 * user name, binds views, hides the forget link and subscribes to LoginSuccessEvent. bindViews
 * puts a GestureContentView built in verify mode with the stored password into the container. Its
 * callbacks either count inputs toward a limit of five that logs the user out and opens login, or,
 * on reset, open the setting screen and close this one. A later successful login clears both
 * gesture preferences and opens MainActivity.
 */
package com.dorsario.lock.setting.securitysetting.gesture.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.util.PhoneEncoder;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.LoginSuccessEvent;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.setting.securitysetting.gesture.view.GestureContentView;
import com.dorsario.lock.setting.securitysetting.gesture.view.GestureDrawline;
import com.dorsario.lock.user.UserInfo;

public class ModifyGesturePasswordFragment extends BaseFragment implements View.OnClickListener {

    public static void launch(Context context) {

        Intent pays = com.dorsario.component.base.TitleBarFragmentActivity.createIntent(context, context.getString(R.string.security_modify_gesture)
                , null, ModifyGesturePasswordFragment.class);
        context.startActivity(pays);
    }

    /**
     * 已保存密码
     */
    private String savedPassword;

    /**
     * 父布局，用于定位手势图案
     */
    private FrameLayout containerLayout;

    /**
     * 手势图案
     */
    private GestureContentView contentView;

    /**
     * 提示Label
     */
    private TextView tipView;

    /**
     * 忘记密码
     */
    private TextView forgetView;

    /**
     * 用户已输入错误的次数
     */
    private int mErrorNum;

    /**
     * 最大错误的次数
     */
    private int maxErrorNum = 5;

    /**
     * 编码后的用户账号
     */
    private String account;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification_gesture_pwd, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        account = AppPreferences.getUserName(getActivity());
        // The encoded account is computed once here. Both the attempt-limit path and the forget
        // click pass it to LoginFragment.startLoginWithPhone.
        account = PhoneEncoder.encode(account);

        bindViews(view);

        // bindViews must run first, because it assigns forgetView.
        hideForgetView();

        // After a login, both gesture preferences are cleared before MainActivity opens, so the
        // returning user has no gesture password or path display set.
        subscribeEvent(LoginSuccessEvent.class, (e) -> {
            AppPreferences.clearGesturePassword(getActivity());
            AppPreferences.clearGestureDrawLine(getActivity());
            startActivity(new Intent(getActivity(), MainActivity.class));
        });

    }

    public void bindViews(View view){

        tipView = (TextView) view.findViewById(R.id.tv_gesture_verify_tip);
        containerLayout = (FrameLayout) view.findViewById(R.id.fl_gesture_verify_container);
        forgetView = (TextView) view.findViewById(R.id.tv_number_forget);

        tipView.setVisibility(View.VISIBLE);
        tipView.setText(getString(R.string.security_gesture_verification));

        // The stored value is read before the view is built, because the GestureContentView
        // constructor takes it together with the verify flag true.
        savedPassword = AppPreferences.getGesturePassword(getActivity());

        contentView = new GestureContentView(getActivity(), true, savedPassword, new GestureDrawline.GestureListener() {

            @Override
            public void onGestureFinished(String inputCode) {

                boolean ret = isValidPassword(inputCode);

                // Inputs shorter than four characters only show the length tip and reset at once.
                // The return skips the error count.
                if (!ret) {
                    tipView.setTextColor(getResources().getColor(R.color.color_red53));
                    tipView.setText(R.string.security_number_gesture_four);
                    contentView.resetAfterDelay(0);

                    return;
                }

                // Every input that reaches here increments the count, and nothing in this fragment
                // resets it. Example: on the fifth such input mErrorNum becomes 5, which is at
                // least maxErrorNum, so logout, the UserInfo post, the login screen and the toast
                // all run. The tip lines below still run too and show the count 5.
                mErrorNum ++;
                if (mErrorNum >= maxErrorNum) {
                    //连续错误超过最大次数，强制用户到登陆界面重新登录
                    UserSession.logout(getContext());
                    EventBusHelper.getInstance().post(new UserInfo());

                    LoginFragment.startLoginWithPhone(getActivity(), account);

                    // The toast text is the error string, then maxErrorNum, then the frequency
                    // string.
                    ToastUtils.showToast(getString(R.string.security_password_error) + maxErrorNum + getString(R.string.security_password_frequency), getContext());
                }

                // The reset is delayed by 1300 ms instead of 0, while the red tip shakes.
                contentView.resetAfterDelay(1300);
                tipView.setVisibility(View.VISIBLE);
                tipView.setTextColor(getResources().getColor(R.color.color_red53));
                // The tip joins the error string, the current count and the frequency string. For
                // example, the third counted input shows the count 3.
                tipView.setText(getContext().getString(R.string.security_gesture_password_error) + mErrorNum + getContext().getString(R.string.security_gesture_error_frequency));
                //提示的时候抖动
                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                tipView.startAnimation(shake);


            }

            @Override
            public void onResetGesture() {
                // The setting screen opens with a plain startActivity, not for a result, and then
                // this host activity finishes.
                contentView.resetAfterDelay(0);
                Intent pays = com.dorsario.component.base.TitleBarFragmentActivity.createIntent(getActivity(), getActivity().getString(R.string.security_setting_gesture)
                        , null, SettingGesturePasswordFragment.class);
                getActivity().startActivity(pays);
                getActivity().finish();
            }
        });
        contentView.setParentView(containerLayout);
    }

    /**
     * 隐藏忘记手势密码按钮
     */
    private void hideForgetView() {
        forgetView.setVisibility(View.GONE);
    }

    /**
     * 判断密码是否合法,不低于4个点
     */
    private boolean isValidPassword(String gesturePassword) {

        // Null, empty, and inputs under four characters are rejected. An input of exactly four
        // characters passes.
        return !TextUtils.isEmpty(gesturePassword) && gesturePassword.length() >= 4;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_number_forget:
                //强制用户到登陆界面重新登录
                UserSession.logout(getContext());
                EventBusHelper.getInstance().post(new UserInfo());

                LoginFragment.startLoginWithPhone(getActivity(), account);

                getActivity().finish();
                break;

            default:
                break;
        }

    }
}
