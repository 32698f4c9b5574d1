/*
 * Sets a new gesture password in two steps. The first valid pattern is kept in memory and drawn on
 * LockIndicator, and the second must equal it. On a match, an MD5 hex of the input with a fixed
 * suffix is stored as the gesture password, the number password is cleared, RESULT_OK is set and
 * the host finishes. firstInput and firstPassword are shared between the gesture callback and the
 * reset click, which returns the flow to step one. Leaving any other way keeps Android's default
 * cancelled result, which GrestureFragment uses to revert its switch.
 */
package com.dorsario.lock.setting.securitysetting.gesture.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.setting.securitysetting.gesture.view.GestureContentView;
import com.dorsario.lock.setting.securitysetting.gesture.view.GestureDrawline;
import com.dorsario.lock.setting.securitysetting.gesture.view.LockIndicator;
import com.dorsario.lock.utils.Md5Utils;

public class SettingGesturePasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Starting through the parent fragment sends the result to the parent's onActivityResult with
     * the same requestCode. The parent must be attached, because getActivity supplies the context.
     */
    public static void launchForResult(Fragment parent, int requestCode) {

        Intent pays = com.dorsario.component.base.TitleBarFragmentActivity.createIntent(parent.getActivity(), parent.getString(R.string.security_setting_gesture)
                , null, SettingGesturePasswordFragment.class);
        parent.startActivityForResult(pays, requestCode);
    }

    /**
     * Stays true until a first valid pattern is accepted, and the reset click sets it true again.
     * firstPassword is not cleared on reset and is overwritten by the next first input.
     */
    private boolean firstInput = true;
    private String firstPassword = null;

    private LockIndicator lockIndicator;
    /**
     * 父布局，用于定位手势图案
     */
    private FrameLayout containerLayout;

    private TextView tipText;
    private TextView resetView;

    /**
     * 手势图案
     */
    private GestureContentView contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_gesture_pwd, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        //设置重设按钮监听
        setResetListener();
    }

    public void bindViews(View view){

        tipText = (TextView) view.findViewById(R.id.tv_gesture_again);
        resetView = (TextView) view.findViewById(R.id.tv_gesture_reset);
        resetView.setOnClickListener(this);
        lockIndicator = (LockIndicator) view.findViewById(R.id.gesture_edit_lock_indicator);
        containerLayout = (FrameLayout) view.findViewById(R.id.fl_gesture_edit_container);

        // The false flag and the empty saved password build the view for drawing a new pattern
        // rather than checking one.
        contentView = new GestureContentView(getActivity(), false, "", new GestureDrawline.GestureListener() {

            @Override
            public void onGestureFinished(String inputCode) {

                boolean ret = isValidPassword(inputCode);

                // An input that is too short changes neither firstInput nor firstPassword, so the
                // user stays on the same step.
                if (!ret) {
                    tipText.setTextColor(getResources().getColor(R.color.color_red53));
                    tipText.setText(R.string.security_number_gesture_four);
                    contentView.resetAfterDelay(0);

                } else {
                    if (firstInput) {
                        //进行了第一次输入
                        firstInput = false;
                        firstPassword = inputCode;

                        // The accepted first pattern is shown on the indicator and the grid is
                        // cleared for the second input. The reset row becomes clickable so the
                        // user can restart.
                        updatePath(inputCode);
                        contentView.resetAfterDelay(0);
                        resetView.setClickable(true);
                        tipText.setText(getString(R.string.security_gesture_pattern_again));
                        resetView.setText(getString(R.string.security_setting_gesture_reset));

                    } else {
                        //第二次数据的输入
                        if (inputCode.equals(firstPassword)) {
                            //两次数据输入一致

                            contentView.resetAfterDelay(0);
                            // Comparison uses the raw codes, and only the matching code is hashed.
                            // The input plus the literal "inputCode" goes through Md5Utils.md5Hex.
                            String savePassword = Md5Utils.md5Hex(inputCode + "inputCode");
                            // Clearing the number password on the next line leaves only one
                            // password type stored.
                            AppPreferences.setGesturePassword(getActivity(), savePassword);
                            // 设置手势密码的时候，把数字密码给清除了
                            AppPreferences.clearNumberPassword(getActivity());

                            ToastUtils.showToast(getString(R.string.security_number_success), getActivity());
                            // The result is set before finish, so GrestureFragment's
                            // onActivityResult sees RESULT_OK and keeps its switch on.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();

                        } else {
                            //两次数据的输入不一致
                            tipText.setTextColor(getResources().getColor(R.color.color_red53));
                            tipText.setText(R.string.security_number_not_equals);
                            //提示的时候抖动
                            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);

                            tipText.startAnimation(shake);
                            // firstPassword is kept after a mismatch, so the user can retry the
                            // second input without redrawing the first.
                            contentView.resetAfterDelay(1300);
                        }
                    }
                }
            }

            @Override
            public void onResetGesture() {}
        });

        contentView.setParentView(containerLayout);
        // The indicator starts empty until a first pattern is accepted.
        updatePath("");

    }

    private void setResetListener() {
        resetView.setOnClickListener(this);
    }

    private void updatePath(String pathString) {
        // Null and empty are both sent to the indicator as "", so LockIndicator never receives
        // null.
        if (TextUtils.isEmpty(pathString)) {
            lockIndicator.setPath("");
            return;
        }

        lockIndicator.setPath(pathString);
    }

    /**
     * 判断密码是否合法,不低于4个点
     */
    private boolean isValidPassword(String gesturePassword) {

        return !TextUtils.isEmpty(gesturePassword) && gesturePassword.length() >= 4;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_gesture_reset:
                //重新设置
                firstInput = true;
                updatePath("");
                tipText.setText(getString(R.string.security_gesture_pattern));
                resetView.setText(getString(R.string.security_gesture_pattern_reason));
                break;

            default:
                break;
        }

    }
}
