/*
 * Sets a new six-digit number password in two passes. Keyboard digits fill six boxes. When the
 * sixth box changes, the joined digits are kept in firstPassword on the first pass (type 0) and
 * compared with it on the second (type 2). A match saves the MD5 hash of the digits plus a fixed
 * suffix, clears any gesture password, and finishes with RESULT_OK. A mismatch shows a toast and
 * clears the boxes but stays in the second pass. The again button drops the first entry and
 * returns to pass one.
 */
package com.dorsario.lock.setting.securitysetting.number.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.setting.securitysetting.number.view.NumericKeyboard;
import com.dorsario.lock.setting.securitysetting.number.view.PasswordTextView;
import com.dorsario.lock.utils.Md5Utils;

/**
 * 设置数字密码部分
 */

public class SettingNumberPasswordFragment extends BaseFragment implements View.OnClickListener {
    private NumericKeyboard keyboard; // 数字键盘
    private PasswordTextView digitBox1, digitBox2, digitBox3, digitBox4, digitBox5, digitBox6; // 密码输入框
    private TextView promptView, againView, deleteView; // 文本提示信息则
    // 输入阶段，0为首次输入，2为再次确认输入
    private int type = 0;
    // 原始密码为数字，由于需要在验证密码的过程中使用MD5进行加密
    private String inputPassword; // 手动输入的密码
    /**
     * Holds the first entry while waiting for confirmation. It is emptied only by the again
     * button.
     */
    private StringBuffer firstPassword = new StringBuffer(); // 保存首次输入(用于二次输入时的验证)


    /**
     * Launched for a result so the calling fragment can reset its switch when no password is
     * saved.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(TitleBarFragmentActivity.createIntent(fragment.getActivity(),
                fragment.getString(R.string.security_setting_number), null, SettingNumberPasswordFragment.class), requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_number_pwd, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        setupListeners();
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

        againView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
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


                // First pass: keep the digits, change the prompt to ask for confirmation, and
                // clear the boxes for the second entry.
                if (type == 0) {//当前为第一次输入,则将密码保存在firstPassword中，并切换type标识
                    promptView.setText(getString(R.string.security_input_confirm));
                    // type goes straight from 0 to 2. No other value is ever set.
                    type = 2;
                    // Appending assumes the buffer is empty, which holds at start and after the
                    // again button.
                    firstPassword.append(inputPassword);
                    clearText();
                } else if (type == 2) {//当前为第二次输入
                    // Compares the plain digits; only the hash is saved. If the first entry was
                    // "123456" and the second is "123465", they differ, so a toast shows, the
                    // boxes clear and type stays 2. The next six digits are then compared with
                    // "123456" again.
                    if (inputPassword.equals(firstPassword.toString())) {
                        // Uses the same recipe as ModifyNumberPasswordFragment's check. Changing
                        // either side stops saved passwords from matching.
                        String gestureDrawLine = Md5Utils.md5Hex(inputPassword + "inputCode");
                        AppPreferences.setNumberPassword(getActivity(), gestureDrawLine);
                        //清除手势密码信息
                        AppPreferences.clearGesturePassword(getActivity());
                        // Both the gesture password and its draw line are cleared, so only the
                        // number password stays stored.
                        AppPreferences.clearGestureDrawLine(getActivity());
                        ToastUtils.show(getString(R.string.security_number_success), getActivity());
                        // RESULT_OK tells the caller the password was saved. Leaving any other way
                        // gives Android's default RESULT_CANCELED, which resets the caller's
                        // switch.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        ToastUtils.show(getString(R.string.security_number_not_equals), getActivity());
                        clearText();
                    }
                }
            }
        });
    }

    // 向下一个文本框输入内容
    private void inputDigit(String sequence) {
        // Fills the boxes strictly in order, 1 to 6, so a change to the sixth box means all six
        // hold a digit.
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
                // Starts over completely: the stored first entry is emptied, the prompt goes back
                // to the first-entry text, and the pass returns to 0.
                int end = firstPassword.length();
                firstPassword.delete(0, end);
                promptView.setText(getString(R.string.security_input_password));
                type = 0;
                clearText();
                break;
            case R.id.tv_delete:
                // Delete works within the current pass only and never touches the stored first
                // entry.
                deleteDigit();
                break;
            default:
                break;
        }
    }

}
