/*
 * Shows a fixed number of password cells side by side, with one masked character per cell, and
 * reports edits to a PasswordChangedListener. Construction reads the XML attributes, builds the
 * bordered background and the mask, and then inflates one real input view followed by pairs of
 * divider and display cell. Only the input view takes keystrokes. It keeps the first character,
 * and each later character arrives as a second character that the text watcher moves into the next
 * empty slot of passwordArray before trimming the input back to one character. Deletions clear the
 * last filled slot. Every path that changes the slots writes both passwordArray and the matching
 * cell's text.
 */
package com.dorsario.component.editText;

import android.annotation.TargetApi;
import com.dorsario.component.helper.DensityUtils;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.component.R;
import com.dorsario.component.editText.imebugfixer.ImeDelBugFixedEditText;

/**
 * 网格密码输入框，每个格子显示一位密码
 */

public class GridPasswordView extends LinearLayout {
    /**
     * The first cell and the only view that receives typed text and delete events; it is also
     * stored as textViews[0].
     */
    private ImeDelBugFixedEditText inputView;

    private int gridColor;// 格子的颜色

    private int lineColor; // 分割线的颜色

    private int textSize = 16;// 显示文本大小

    private int lineWidth; // 分割线宽度

    private Drawable lineDrawable;

    private Drawable backgroundDrawable;

    private ColorStateList textColor;

    private int passwordLength;

    private String maskChar;

    // 输入框为数字、文本、或者密码
    private int passwordType;

    /**
     * Cell views in display order, with index 0 being inputView; each index matches the same index
     * of passwordArray.
     */
    private TextView[] textViews;

    /**
     * One single-character string per cell, with null meaning empty; input fills the lowest null
     * index and delete clears the highest non-null one.
     */
    private String[] passwordArray;

    private PasswordTransformationMethod transformationMethod;

    private PasswordChangedListener passwordListener;

    public GridPasswordView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * 属性读取初始化等
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        initAttributes(context, attrs, defStyleAttr);
        initBackground(context);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Called before any view exists, so every field that the background, the mask and the cell
        // count depend on is set here first.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.gridPasswordView, defStyleAttr,
                0);
        textColor = a.getColorStateList(R.styleable.gridPasswordView_gpvTextColor);
        // Without a gpvTextColor attribute, the platform's light-theme primary text colour is
        // used.
        if(textColor == null) textColor = ColorStateList.valueOf(getResources().getColor(android.R.color.primary_text_light));

        // The attribute is read in pixels and converted to sp because setTextSize(float) takes sp;
        // when the attribute is absent, the field keeps its default of 16.
        int defaultTextSize = a.getDimensionPixelSize(R.styleable.gridPasswordView_gpvTextSize, -1);
        if (defaultTextSize != -1) {
            textSize = DensityUtils.px2sp(context, defaultTextSize);
        }

        // Defaults to 1dp; the same width is used for the outer stroke and for each divider
        // between cells.
        lineWidth = (int) a.getDimension(R.styleable.gridPasswordView_gpvLineWidth, DensityUtils.dp2px(getContext(), 1));

        lineColor = a.getColor(R.styleable.gridPasswordView_gpvLineColor,0xAA888888);
        gridColor = a.getColor(R.styleable.gridPasswordView_gpvGridColor,0xFFFFFFFF);

        // A drawable given for gpvLineColor takes priority, otherwise the divider is a plain
        // ColorDrawable of lineColor.
        lineDrawable = a.getDrawable(R.styleable.gridPasswordView_gpvLineColor);
        if(lineDrawable == null) lineDrawable = new ColorDrawable(lineColor);
        // Must come after lineWidth, lineColor and gridColor are read, since the background is
        // built from those three values.
        backgroundDrawable = createBackgroundDrawable();

        // Defaults to 6 cells and must be at least 1, because inflateViews always writes
        // textViews[0].
        passwordLength = a.getInt(R.styleable.gridPasswordView_gpvPasswordLength, 6);
        maskChar = a.getString(R.styleable.gridPasswordView_gpvPasswordTransformation);
        if (TextUtils.isEmpty(maskChar)) {
            maskChar = "●";
        }
        passwordType = a.getInt(R.styleable.gridPasswordView_gpvPasswordType, 0);
        a.recycle();
        passwordArray = new String[passwordLength];
        textViews = new TextView[passwordLength];
    }

    private void initBackground(Context context) {
        // Calls super directly because this class overrides every background setter to do nothing,
        // so this is the only way the grid background gets applied.
        super.setBackgroundDrawable(backgroundDrawable);
        setShowDividers(SHOW_DIVIDER_NONE);
        setOrientation(LinearLayout.HORIZONTAL);
        transformationMethod = new PasswordTransformation(maskChar);
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflating with this as root adds the layout's input view as the first child, ahead of
        // the cells added below.
        inflater.inflate(R.layout.gridpasswordview,this);
        inputView = (ImeDelBugFixedEditText) findViewById(R.id.inputView);
        inputView.setMaxEms(passwordLength);
        inputView.addTextChangedListener(textWatcher);
        inputView.setDelKeyEventListener(delKeyListener);
        setCustomAttr(inputView);// 设置属性在文本上
        textViews[0] = inputView;

        // Starts at 1 because the input view already fills cell 0; with 6 cells this adds 5
        // dividers and 5 display cells, each display cell weighted 1.
        for (int i = 1; i < passwordLength; i++) {
            View divider = inflater.inflate(R.layout.divider, null);
            LayoutParams dividerParams = new LayoutParams(lineWidth, LayoutParams.MATCH_PARENT);
            divider.setBackgroundDrawable(lineDrawable);// 设置线
            addView(divider,dividerParams);


            TextView textView = (TextView) inflater.inflate(R.layout.textview, null);
            setCustomAttr(textView);
            LayoutParams textParams = new LayoutParams(0,  LayoutParams.MATCH_PARENT, 1);
            addView(textView, textParams);
            textViews[i] = textView;
        }
        // A tap anywhere on the grid focuses the hidden input and raises the keyboard.
        setOnClickListener(mOnClickListener);
    }

    /**
     * 给文本设置属性
     */
    private void setCustomAttr(TextView textView) {
        if (textColor != null) {
            textView.setTextColor(textColor);//设置字体颜色
        }
        textView.setTextSize(textSize);
        int defaultSinglePassword = InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        // 0 and any unknown value keep the numeric password type; 1 is text, 2 is visible text and
        // 3 is web password.
        switch (passwordType) {
            case 1:
                defaultSinglePassword = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;

            case 2:// password type is textVisiblePassword
                defaultSinglePassword = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            case 3:

                defaultSinglePassword = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                break;
            default:
        }
        textView.setInputType(defaultSinglePassword);
        textView.setTransformationMethod(transformationMethod);
    }

    /**
     * 创建整体背景：格子颜色和边框
     */
    private GradientDrawable createBackgroundDrawable() {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(gridColor);//格子的颜色
        gd.setStroke(lineWidth, lineColor);//设置绘制边框的宽和颜色
        return gd;
    }

    /**
     * 输入框获得焦点，弹出输入面板
     */
    private void focusAndShowKeyboard() {
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * 通知密码修改
     * 输入完成时另行通知
     */
    private void notifyPasswordChanged() {
        // Each slot holds one character, so the joined length counts filled slots;
        // onPasswordComplete fires only once that count reaches passwordLength, right after
        // onPasswordInput.
        if (passwordListener != null) {
            String currentPwd = getPassWord();
            passwordListener.onPasswordInput(currentPwd);
            int len = currentPwd.length();
            if (len == passwordLength) {
                passwordListener.onPasswordComplete(currentPwd);
            }
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            focusAndShowKeyboard();

        }
    };

    /**
     * 是软键盘删除事件的监听类
     */
    private ImeDelBugFixedEditText.DelKeyEventListener delKeyListener = new ImeDelBugFixedEditText.DelKeyEventListener() {
        @Override
        public void onDelKeyEvent() {
            // Scans from the last cell so that the most recently filled slot is cleared, and
            // notifies only when a slot was actually cleared.
            for (int i = passwordArray.length - 1; i >= 0; i--) {
                if (passwordArray[i] != null) {
                    passwordArray[i] = null;
                    textViews[i].setText(null);
                    notifyPasswordChanged();
                    return;
                }
                else
                {
                    // Empty slots still have their view text cleared, so when nothing is filled a
                    // delete clears every cell and calls no listener.
                    textViews[i].setText(null);
                }
            }
        }
    };
    /**
     * 监听删除键
     */
    @Deprecated
    private OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean consumed = false;
            //如果删除,最后一个已经设置的值为null;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Only the key-down of DEL is consumed and passed to the same delete logic that
                // the input view's delete listener uses.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    delKeyListener.onDelKeyEvent();
                    invalidate();//刷新View 重绘
                    consumed = true;
                }
            }
            return consumed;
        }
    };

    /**
     * text监听 接在文本监听
     * 只关注文本的改变，在这节点上 统计终究存有多少文本长度，其实在passwordArray 有记录
     * 每次文本改变 两种情况 一、在帮助文本中输入第一个字符 二、在帮助文本中输入第二个字符（已经有一个字符了）
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {//在帮助文本中输入了字符
            // The input view's text is normally at most one character, the first password
            // character; other lengths are ignored.
            if (s == null) {
                return;
            }
            String str = s.toString();
            if (str.length() == 1) {//第一个字符，直接在passwordArray中记录
                passwordArray[0] = str;
                notifyPasswordChanged();
            } else if (str.length() == 2) {//第二个字符 记录到第一个空位并显示
                // A second character means a new keystroke, e.g. slots "1","2",null and typed "3"
                // give text "13", so "3" goes into slot 2; when every slot is full, the character
                // is dropped.
                String pwdStr = str.substring(1);
                for (int i = 0; i < passwordArray.length; i++) {
                    if (passwordArray[i] == null) {
                        passwordArray[i] = pwdStr;
                        textViews[i].setText(pwdStr);
                        notifyPasswordChanged();
                        invalidate();//刷新View 重绘
                        break;
                    }
                }
                //把帮助文本恢复为第一个字符
                inputView.removeTextChangedListener(this);//先移除监听，避免重复回调
                // The watcher is detached while the text is reset to slot 0, otherwise this
                // setText would re-enter onTextChanged and notify again.
                inputView.setText(passwordArray[0]);
                // Keeps the caret after the single character so that the next keystroke again
                // produces a two-character text.
                if(inputView.getText().length() >=1) {
                    inputView.setSelection(1);
                }
                inputView.addTextChangedListener(this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state and the slot array are wrapped in a Bundle, and
        // onRestoreInstanceState unpacks them under the same keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putStringArray("passwordArr", this.passwordArray);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.passwordArray = bundle.getStringArray("passwordArr");
            state = bundle.getParcelable("instanceState");
            inputView.removeTextChangedListener(textWatcher);
            // getPassWord runs before setPassword clears the slots, so the restored characters are
            // re-rendered into the views; the detached watcher stops the write into the input view
            // from notifying.
            setPassword(getPassWord());//借用这句话 赋值前 原先的控件是空的
            inputView.addTextChangedListener(textWatcher);
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * 提示错误
     */
    private void setError(String msg) {
        inputView.setError(msg);
    }

    // --------------------inner interface----------------------

    /**
     * 密码修改监听
     */
    public interface PasswordChangedListener {
        void onPasswordInput(String text);// 一个一个输入

        void onPasswordComplete(String text);
    }


    // --------------------publish method-------------------

    /**
     * 获得密码文本
     *
     * @return String
     */
    public String getPassWord() {
        StringBuilder sb = new StringBuilder();
        // Null slots are skipped, so the result is the filled characters in cell order.
        for (int i = 0; i < passwordArray.length; i++) {
            if (passwordArray[i] != null) {
                sb.append(passwordArray[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 清空密码
     */
    public void clearPassword() {
        // Clears the views along with the slots; the input view's resulting empty text is ignored
        // by the watcher, and no listener is called.
        for (int i = 0; i < passwordArray.length; i++) {
            passwordArray[i] = null;
            textViews[i].setText(null);
        }
    }

    /**
     * 直接设置密码
     *
     * @param password String
     */
    public void setPassword(String password) {
        // Characters past the cell count are dropped, e.g. "12345678" with 6 cells keeps "123456";
        // the listener is not called.
        clearPassword();
        if (!TextUtils.isEmpty(password)) {
            char[] psArr = password.toCharArray();
            for (int i = 0; i < psArr.length; i++) {
                if (i < passwordArray.length) {
                    passwordArray[i] = psArr[i] + "";
                    textViews[i].setText(passwordArray[i]);
                }
            }
        }
    }

    /**
     * 设置密码可见
     */
    public void setPasswordVisibility(boolean visible) {
        for (TextView textView : textViews) {
            // A null transformation shows the raw characters, and the custom mask restores the
            // masking.
            textView.setTransformationMethod(visible ? null : transformationMethod);
            if(textView instanceof EditText) {
                EditText editText = (EditText)textView;
                // Only the input view is an EditText here; this keeps its caret at the end after
                // the display change.
                editText.setSelection(editText.getText().length());
            }
        }
    }

    public void togglePasswordVisibility() {
        setPasswordVisibility(!getPassWordVisibility());
    }

    private boolean getPassWordVisibility() {
        // Visibility is read from the first cell alone, since setPasswordVisibility always updates
        // every cell together.
        return textViews[0].getTransformationMethod() == null;
    }

    /**
     * 设置输入监听反馈
     */
    public void setOnPasswordChangedListener(PasswordChangedListener passwordChangedListener) {
        this.passwordListener = passwordChangedListener;
    }

    public void setPasswordType(PasswordType passwordType) {
        // Captured first because setInputType can replace a cell's transformation method; the
        // saved state is reapplied at the end.
        boolean visible = getPassWordVisibility();
        int defaultSinglePassword = InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        switch (passwordType) {
            case TEXT:
                defaultSinglePassword = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;

            case TEXTVISIBLE:// password type is textVisiblePassword
                defaultSinglePassword = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            case TEXTWEB:

                defaultSinglePassword = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                break;
            default:
        }
        for (TextView textView : textViews) {
            textView.setInputType(defaultSinglePassword);
        }
        setPasswordVisibility(visible);
    }

    public void requestInputFocus() {
        focusAndShowKeyboard();
    }


    /**
     * All public background setters are ignored so that the grid background set during
     * construction stays in place.
     */
    @Override
    public void setBackground(Drawable background) {
    }

    @Override
    public void setBackgroundColor(int color) {
    }

    @Override
    public void setBackgroundResource(int resid) {
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    }
}
