/*
 * Checks the current six-digit number password before letting the user change it. Keyboard digits
 * fill six boxes in order. When the sixth box changes, the six values are joined, a fixed suffix
 * is appended, and the result is MD5-hashed and compared with the stored hash. A match opens the
 * setting screen and closes this one. A mismatch counts an error, shakes a red prompt and clears
 * the boxes, and after maxErrorCount misses the session is logged out and login reopens for the
 * saved account. A later login success event clears the stored number password and opens the main
 * screen.
 */
package com.dorsario.lock.setting.securitysetting.number.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.dorsario.lock.setting.securitysetting.number.view.NumericKeyboard;
import com.dorsario.lock.setting.securitysetting.number.view.PasswordTextView;
import com.dorsario.lock.user.UserInfo;
import com.dorsario.lock.utils.Md5Utils;

/**
 * 数字密码部分
 */

public class ModifyNumberPasswordFragment extends BaseFragment implements View.OnClickListener {
    private NumericKeyboard keyboard; // 数字键盘
    private PasswordTextView digitBox1, digitBox2, digitBox3, digitBox4, digitBox5, digitBox6; // 密码输入框
    private TextView promptView, againView, deleteView, forgetView; // 文本提示信息则
    /*忘记密码的时候使用*/
    private String account;
    // 原始密码为数字，由于需要在验证密码的过程中使用MD5进行加密
    private String inputPassword; // 手动输入的密码
    private String savedPassword; // 缓存中的密码
    /**
     * Counts wrong attempts for this fragment instance only. It is not stored, so a new instance
     * starts again at zero.
     */
    private int mErrorNum;
    //允许的最大密码输入错误次数，达到后清除当前登录信息，重新登录
    private int maxErrorCount = 5;

    /**
     * Shows this fragment inside a TitleBarFragmentActivity titled with the input-password string.
     */
    public static void start(Context context) {
        context.startActivity(TitleBarFragmentActivity.createIntent(context, context.getString(R.string.security_input_password),
                null, ModifyNumberPasswordFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification_number_pwd, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The name is read and encoded here, before any input is possible, so both logout paths
        // have it ready.
        account = AppPreferences.getUserName(getActivity());
        account = PhoneEncoder.encode(account);
        initViews(view);
        setupListeners();
        // After a forced re-login, goToMain runs. The old number password then no longer guards
        // the app.
        subscribeEvent(LoginSuccessEvent.class, this::goToMain);
    }

    /**
     * Clears the stored number password hash before opening MainActivity, so the password the user
     * failed to enter is dropped along with the old session.
     */
    final void goToMain(LoginSuccessEvent event) {
        AppPreferences.clearNumberPassword(getActivity());
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    public void initViews(View view) {
        keyboard = (NumericKeyboard) view.findViewById(R.id.numeric_keyboard);
        digitBox1 = (PasswordTextView) view.findViewById(R.id.et_pwd1);
        digitBox2 = (PasswordTextView) view.findViewById(R.id.et_pwd2);
        digitBox3 = (PasswordTextView) view.findViewById(R.id.et_pwd3);
        digitBox4 = (PasswordTextView) view.findViewById(R.id.et_pwd4);
        digitBox5 = (PasswordTextView) view.findViewById(R.id.et_pwd5);
        digitBox6 = (PasswordTextView) view.findViewById(R.id.et_pwd6);
        promptView = (TextView) view.findViewById(R.id.tv_number_prompt);
        againView = (TextView) view.findViewById(R.id.tv_again);
        deleteView = (TextView) view.findViewById(R.id.tv_delete);
        forgetView = (TextView) view.findViewById(R.id.tv_number_forget);
        promptView.setText(getString(R.string.security_number_verification));

        againView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // The forget entry is hidden on this screen and gets no click listener here.
        forgetView.setVisibility(View.GONE);

    }

    private void setupListeners() {
        // 数字键盘点击事件
        keyboard.setOnNumberClick(new NumericKeyboard.OnNumberClickListener() {
            @Override
            public void onNumberClick(int num) {
                // Each key press goes to the first empty box. Presses made after all six boxes are
                // full change nothing.
                inputDigit("" + num);
            }
        });
        // 监听第六个文本输入框的内容，若该输入框有值，证明此前五个框已有值
        digitBox6.setOnTextChangedListener(new PasswordTextView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Joins six single digits, so boxes holding 1,2,3,4,5,6 give "123456".
                inputPassword = digitBox1.getTextContent() + digitBox2.getTextContent() +
                        digitBox3.getTextContent() + digitBox4.getTextContent()
                        + digitBox5.getTextContent() + digitBox6.getTextContent();
                // Uses the same digits-plus-suffix MD5 recipe that SettingNumberPasswordFragment
                // uses when saving. Changing either side stops existing passwords from matching.
                String gestureDrawLine = Md5Utils.md5Hex(inputPassword + "inputCode");
                // The stored hash is read again on every attempt rather than cached, so the
                // comparison uses whatever value is saved at that moment.
                savedPassword = AppPreferences.getNumberPassword(getActivity());
                if (savedPassword.equals(gestureDrawLine)) {
                    // On a match, the setting screen opens for the new password. This activity
                    // finishes so that Back does not return to verification.
                    Intent intent = TitleBarFragmentActivity.createIntent(getActivity(),
                            getActivity().getString(R.string.security_setting_number), null, SettingNumberPasswordFragment.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else { // 若手动输入的不是当前密码，清空所有输入框
                    mErrorNum++;
                    // With maxErrorCount at 5, the fifth wrong entry (mErrorNum = 5) logs out,
                    // posts an empty UserInfo and opens login. The prompt, shake and clearing
                    // below still run afterwards.
                    if (mErrorNum >= maxErrorCount) {
                        UserSession.logout(getContext());
                        //发送空的用户信息
                        EventBusHelper.getInstance().post(new UserInfo());
                        LoginFragment.startLoginWithPhone(getActivity(), account, true);
                        ToastUtils.show(getString(R.string.security_password_error) + maxErrorCount +getString(R.string.security_password_frequency), getContext());
                    }
                    promptView.setVisibility(View.VISIBLE);
                    promptView.setTextColor(getResources().getColor(R.color.color_red53));
                    // The prompt shows the running count, so the third miss reads error text + 3 +
                    // frequency text.
                    promptView.setText(getContext().getString(R.string.security_gesture_password_error)+mErrorNum+getContext().getString(R.string.security_gesture_error_frequency));
                    Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);//加载动画资源文件
                    promptView.startAnimation(shake); //给组件播放动画效果
                    // Clearing all boxes makes the next attempt start again at box 1.
                    clearText();
                }
            }
        });
    }

    // 向下一个文本框输入内容
    private void inputDigit(String sequence) {
        // Fills the boxes strictly in order, 1 to 6, so the sixth box only gets a value once the
        // first five have one.
        if (TextUtils.isEmpty(digitBox1.getTextContent())) {
            digitBox1.setTextContent(sequence);
        } else if (TextUtils.isEmpty(digitBox2.getTextContent()))
            digitBox2.setTextContent(sequence);
        else if (TextUtils.isEmpty(digitBox3.getTextContent())) {
            digitBox3.setTextContent(sequence);
        } else if (TextUtils.isEmpty(digitBox4.getTextContent())) {
            digitBox4.setTextContent(sequence);
        } else if (TextUtils.isEmpty(digitBox5.getTextContent())) {
            digitBox5.setTextContent(sequence);
        } else if (TextUtils.isEmpty(digitBox6.getTextContent())) {
            digitBox6.setTextContent(sequence);
        }
    }

    //清空所有输入框
    private void clearText() {
        digitBox1.setTextContent("");
        digitBox2.setTextContent("");
        digitBox3.setTextContent("");
        digitBox4.setTextContent("");
        digitBox5.setTextContent("");
        digitBox6.setTextContent("");
    }

    // 删除某个输入框的内容
    private void deleteDigit() {
        // Removes the last filled digit by scanning from box 6 back to box 1. Nothing happens when
        // all boxes are empty.
        if (!TextUtils.isEmpty(digitBox6.getTextContent()))
            digitBox6.setTextContent("");
        else if (!TextUtils.isEmpty(digitBox5.getTextContent()))
            digitBox5.setTextContent("");
        else if (!TextUtils.isEmpty(digitBox4.getTextContent()))
            digitBox4.setTextContent("");
        else if (!TextUtils.isEmpty(digitBox3.getTextContent()))
            digitBox3.setTextContent("");
        else if (!TextUtils.isEmpty(digitBox2.getTextContent()))
            digitBox2.setTextContent("");
        else if (!TextUtils.isEmpty(digitBox1.getTextContent()))
            digitBox1.setTextContent("");
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_again:
                // Starts the entry over. The error count built up so far is kept.
                clearText();
                break;
            case R.id.tv_delete:
                deleteDigit();
                break;
            case R.id.tv_number_forget:
                //解决忘记密码的可能性
                //退出当前账号，重新返回到登录界面
                UserSession.logout(getContext());
                //发送空的用户信息
                EventBusHelper.getInstance().post(new UserInfo());
                // Same exit as the error limit, without the toast: the session is dropped, an
                // empty UserInfo is posted, login opens for the encoded account, and this activity
                // closes.
                LoginFragment.startLoginWithPhone(getActivity(), account, true);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

}
