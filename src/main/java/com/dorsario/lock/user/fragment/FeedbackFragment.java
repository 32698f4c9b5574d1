/*
 * A feedback form with a contact field and a message field, opened in a title-bar host activity.
 * Text watchers keep a live character count and cap the message at 2000 characters. They enable
 * the submit button only when the trimmed contact is non-empty and the trimmed message is longer
 * than four characters. On submit, the contact must match a phone or email pattern before the
 * feedback is sent; a successful response shows a toast and finishes the activity.
 */
package com.dorsario.lock.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsario.component.base.BackClickListener;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.component.helper.DisplayUtils;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;

import java.util.regex.Pattern;

import rx.Observable;

public class FeedbackFragment extends BaseFragment implements TextWatcher, View.OnClickListener, BackClickListener {

    /**
     * The phone pattern needs exactly 11 digits: a 1, then one of 3, 5, 7 or 8, then nine more.
     * The email pattern needs letters or digits with optional single -, _, | or . separators, a
     * letter or digit before the @, dot-separated domain parts, and a final part of at least two
     * letters.
     */
    private Pattern phonePattern = Pattern.compile("^[1][3578][0-9]{9}$"), emailPattern = Pattern.compile("^([a-z0-9A-Z]+[-_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
    private EditText phoneEdit;
    private EditText contentEdit;
    private TextView countView;
    private HaloButton okButton;

    public static void open(Context context) {
        context.startActivity(TitleBarFragmentActivity.createIntent(context, context.getString(R.string.my_feedback),
                null,  FeedbackFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void initViews(View view) {
        boolean isLogin = UserSession.isLoggedIn(getContext());
        String number = AppPreferences.getUserName(getActivity());
        okButton = (HaloButton) view.findViewById(R.id.btn_feedback_ok);
        // The button starts disabled; afterTextChanged at the bottom of the class decides when it
        // becomes enabled.
        okButton.setEnabled(false);
        okButton.setStatus(0);
        phoneEdit = (EditText) view.findViewById(R.id.feedback_numberedit);
        // When logged in, the contact field cannot be focused, so it keeps the filled-in user name.
        phoneEdit.setFocusable(!isLogin);
        contentEdit = (EditText) view.findViewById(R.id.feedback_issueedit);
        contentEdit.setFocusable(true);
        countView = (TextView) view.findViewById(R.id.tv_count);
        // When logged in, the contact field is prefilled with the stored user name.
        if (isLogin) {
            phoneEdit.setText(number);
        }
        // A separate watcher for the counter shows the length out of 2000 and trims longer text
        // back. setText fires this watcher again, which then sees exactly 2000 and stops.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = contentEdit.getText().toString().length();
                countView.setText(number + "/2000");
                if (number > 2000) {
                    String contents = contentEdit.getText().toString().substring(0, 2000);
                    contentEdit.setText(contents);
                }
            }
        });
        // 触摸输入框时由输入框自己处理滚动，抬起后交还给父布局
        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false lets the EditText still handle the touch itself.
                return false;
            }
        });
        okButton.setEnabled(false);
        okButton.setOnClickListener(this);
        // The fragment itself watches both fields and recomputes the submit button's state on
        // every edit.
        phoneEdit.addTextChangedListener(this);
        contentEdit.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_feedback_ok:
                String number = phoneEdit.getText().toString();
                // This checks untrimmed text, so a contact of only spaces passes here and then
                // fails the pattern match below.
                if (TextUtils.isEmpty(phoneEdit.getText().toString()) || TextUtils.isEmpty(contentEdit.getText().toString())) {
                    ToastUtils.show(getString(R.string.feedback_hint_no), getActivity());
                } else {
                    // Both patterns are anchored and the contact is not trimmed, so leading or
                    // trailing spaces make both matches fail.
                    if (phonePattern.matcher(number).find()
                            || emailPattern.matcher(number).find()) {
                        submitFeedback();
                    } else {
                        ToastUtils.show(getString(R.string.feedback_phone_number_no), getContext());
                    }
                }
                break;
        }
    }

    public void submitFeedback() {
        // The values sent are trimmed, unlike the ones checked in onClick.
        String number = phoneEdit.getText().toString().trim();
        String contents = contentEdit.getText().toString().trim();
        showWaiting();
        Observable draft = ServiceManager.getInstance().getApiService().sendFeedback(number, contents);
        showWaiting();
        subscribe(draft, this::onSubmitSuccess);
    }

    /**
     * Runs on a successful response: it clears the loading state, shows a success toast and
     * finishes the host activity.
     */
    final void onSubmitSuccess(Object resultBean) {
        hideLoading();
        ToastUtils.show(getString(R.string.fade_back_succ), getActivity());
        getActivity().finish();
    }

    @Override
    public boolean onBackClick() {
        // Hides the keyboard before finishing; returning true marks the back press as handled.
        DisplayUtils.hideKeyboard(getActivity());
        getActivity().finish();
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String phone = phoneEdit.getEditableText().toString().trim();
        String content = contentEdit.getEditableText().toString().trim();
        // For example, contact "a" with message "hello" (5 characters after trimming) enables the
        // button, while "hell" leaves it disabled.
        okButton.setEnabled(phone.length() > 0 && content.length() > 4);
    }

}
