/*
 * Combines an inflated EditText with a CheckBox that toggles whether the typed password is shown.
 * Checking the box switches the field's input type, choosing text or number types from
 * numericKeyboard. That flag stays true in this class, so the toggle moves between plain number
 * input and hidden number-password input. The setters return this so calls can be chained.
 */
package com.dorsario.lock.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorsario.lock.lite.R;

public class PasswordEditText extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    private EditText editText;
    private CheckBox checkBox;

    public PasswordEditText(Context context) {
        super(context);
        init(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with attachToRoot true makes the layout's children direct children of this
        // LinearLayout, so both ids looked up below must exist in that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_password_edit_text, this, true);
        editText = (EditText) findViewById(R.id.password_edit_et);
        editText.setHintTextColor(context.getResources().getColor(R.color.light_gray));
        checkBox = (CheckBox) findViewById(R.id.password_edit_cb);
        checkBox.setOnCheckedChangeListener(this);
    }

    public PasswordEditText setInputGravity(int gravity) {
        // The caller's gravity is OR-ed onto CENTER, so the centre bits are always kept.
        editText.setGravity(Gravity.CENTER|gravity);
        return this;
    }

    public PasswordEditText setHintRes(int hintRes) {
        editText.setHint(hintRes);
        return this;
    }

    public PasswordEditText setHint(String hint) {
        editText.setHint(hint);
        return this;
    }

    public Editable getText() {
        return editText.getText();
    }

    private boolean numericKeyboard = true;

    private void updateInputType(boolean visible) {
        if (visible) {
            if (!numericKeyboard) {
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        } else {
            if (!numericKeyboard) {
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            }
        }
        // After the type change the caret is put after the last character; an empty field is left
        // alone.
        String pwdCache = editText.getEditableText().toString();
        if (pwdCache.length() > 0) {
            editText.setSelection(pwdCache.length());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean visible) {
        // The CheckBox's checked state is the visibility: checked shows the text.
        updateInputType(visible);
    }

    public void setTextSize(int size) {
        // The size is read as density-independent pixels, not scaled pixels.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
