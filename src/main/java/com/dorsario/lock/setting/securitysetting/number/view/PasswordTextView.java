/*
 * Shows one masked digit. setTextContent stores the real value and puts a dot on the screen, and
 * getTextContent returns the stored value when the password is assembled.
 */
package com.dorsario.lock.setting.securitysetting.number.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One cell of a number password: it keeps the digit typed into it and shows a dot instead. The
 * listener hears of every digit put in; clearing the cell does not report.
 */
public class PasswordTextView extends TextView {

    /** Told when a digit was put into the cell. */
    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    private static final String DOT = "\u25CF";

    /**
     * The real digit. It is never null and is empty when the cell is blank.
     */
    private String textContent = "";
    private OnTextChangedListener onTextChangedListener;

    public PasswordTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public PasswordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.onTextChangedListener = listener;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String text) {
        // null is stored as empty, so getTextContent never returns null.
        textContent = text == null ? "" : text;
        setText(TextUtils.isEmpty(textContent) ? "" : DOT);
        // Only non-empty values notify, so callers can clear cells without triggering a check.
        if (!TextUtils.isEmpty(textContent) && onTextChangedListener != null) {
            onTextChangedListener.onTextChanged(textContent);
        }
    }
}
