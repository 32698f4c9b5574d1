/*
 * An EditText that uses its right compound drawable as a tap target. It shows a clear icon while
 * it has focus and holds text, and otherwise shows an optional alternate "empty" icon, which may
 * be null. init registers the view as its own touch, focus and text listener. The overridden
 * setters only store the caller's listeners, which are called after the internal handling. Which
 * icon is showing is not stored but worked out from the identity of the right drawable. A press
 * that starts on the icon is tracked until the matching up or cancel.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import com.dorsario.component.AppResources;

/**
 * 带清空按钮的输入框，清空按钮隐藏时可显示一个替代按钮
 */
public class ClearableEditText extends EditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {
    /**
     * Set by an ACTION_DOWN inside the icon area and cleared by the next ACTION_UP or
     * ACTION_CANCEL; moves in between still reach touchListener.
     */
    private boolean touchingIcon;
    /**
     * clearIconPressed always comes from a resource, while emptyIcon and emptyIconPressed stay
     * null until setEmptyDrawable is called.
     */
    private Drawable clearIconNormal, emptyIcon, clearIconPressed, emptyIconPressed;
    private boolean showPressedDrawable = true;
    private View.OnTouchListener touchListener;
    private View.OnFocusChangeListener focusChangeListener;
    private OnClearListener listener;

    /**
     * 当清空按钮被按下或者替代按钮被按下后的回调
     */
    public void setListener(OnClearListener listener) {
        this.listener = listener;
    }


    public ClearableEditText(Context context) {
        super(context);
        init(context);
    }


    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 按下清空按钮（或替代按钮）时是否显示按下状态的Drawable
     *
     * @param show true：按下时显示PressedDrawable
     */
    public void setShowPressedDrawable(boolean show) {
        this.showPressedDrawable = show;
        // The internal focus handling stays attached, so the clear icon keeps reacting to focus
        // after this call.
        super.setOnFocusChangeListener(this);
    }

    /**
     * 设置OnTouchListener，在按钮区域未处理触摸事件时回调
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // The view's own listener attached in init stays in place; this one only receives events
        // that onTouch does not consume for the icon.
        this.touchListener = listener;

    }

    /**
     * 设置OnFocusChangeListener，在内部处理焦点变化之后回调
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;

    }

    /**
     * 当清空按钮消失时会显示该替代按钮
     *
     * @param normal  正常状态的Drawable
     * @param pressed 按下状态的Drawable
     */
    public void setEmptyDrawable(Drawable normal, Drawable pressed) {
        // Read before emptyIcon is replaced, because isClearIconShown compares against the current
        // empty drawables; after reassignment an old empty icon still on screen would be taken for
        // the clear icon.
        boolean showingClearIcon = isClearIconShown();
        this.emptyIcon = normal;
        // setCompoundDrawables draws with the drawable's existing bounds, so empty bounds are
        // filled with the intrinsic size or the icon would not appear.
        if (normal != null && normal.getBounds().isEmpty()) {
            normal.setBounds(0, 0, normal.getIntrinsicWidth(), normal.getIntrinsicHeight());
        }
        // A null pressed drawable reuses the normal one, so a press keeps the same image and
        // isClearIconShown still recognises it as the empty icon.
        if (pressed == null) {
            this.emptyIconPressed = emptyIcon;
        } else {
            if (pressed.getBounds().isEmpty()) {
                pressed.setBounds(0, 0, pressed.getIntrinsicWidth(), pressed.getIntrinsicHeight());
            }
            this.emptyIconPressed = pressed;
        }
        // While the clear icon is up, the new empty icon only appears the next time the clear icon
        // hides.
        if (!showingClearIcon) {
            setCompoundDrawables
                    (getCompoundDrawables()[0], getCompoundDrawables()[1], emptyIcon, getCompoundDrawables()[3]);
        }
    }

    /**
     * Applies to whichever drawable currently sits in the right slot, clear or empty.
     */
    public void setRightDrawableAlpha(int value) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null) {
            right.setAlpha(value);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no right drawable there is nothing to hit, so every event goes straight to
        // touchListener.
        if (getCompoundDrawables()[2] != null) {
            if (touchingIcon) {
                //touch in progress
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchingIcon = false;
                    boolean showingClearIcon = isClearIconShown();
                    // Both UP and CANCEL restore the unpressed icon, whether or not the finger is
                    // still over it.
                    setCompoundDrawables
                            (getCompoundDrawables()[0], getCompoundDrawables()[1],
                                    showingClearIcon ? clearIconNormal : emptyIcon, getCompoundDrawables()[3]);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        //finger still on the icon
                        boolean eventHandle = false;
                        if (showingClearIcon) {
                            // Hit test on the right edge: with width 300, right padding 20 and
                            // icon width 40, only x greater than 240 counts.
                            eventHandle = event.getX() > getWidth() - getPaddingRight() - clearIconNormal.getIntrinsicWidth();
                        } else if (emptyIcon != null) {
                            eventHandle = event.getX() > getWidth() - getPaddingRight() - emptyIcon.getIntrinsicWidth();
                        }
                        if (eventHandle) {
                            if (showingClearIcon) {
                                // Clearing the text fires onTextChanged, which hides the clear
                                // icon while focused, before onClear runs.
                                setText("");
                                if (listener != null) {
                                    listener.onClear();
                                }
                                return true;
                            } else if (listener != null) {
                                listener.onEmptyIconClick();
                                return true;
                            }
                        }
                        // An UP that ends a press begun on the icon is consumed even off the icon
                        // or with no listener; a CANCEL instead falls through to touchListener.
                        return true;
                    }
                }
            } else {
                boolean handled = false;
                boolean showingClearIcon = isClearIconShown();
                if (showingClearIcon) {
                    if (event.getX() > getWidth() - getPaddingRight() - clearIconNormal.getIntrinsicWidth()) {
                        handled = true;
                    }
                } else if (emptyIcon != null) {
                    if (event.getX() > getWidth() - getPaddingRight() - emptyIcon.getIntrinsicWidth()) {
                        handled = true;
                    }
                }
                // Only a DOWN starts tracking; other events in the icon area are passed to
                // touchListener while no press is tracked.
                if (handled && event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchingIcon = true;
                    // With pressed drawables turned off the press is still tracked, but the normal
                    // icon stays.
                    if (showPressedDrawable) {
                        setCompoundDrawables
                                (getCompoundDrawables()[0], getCompoundDrawables()[1],
                                        showingClearIcon ? clearIconPressed : emptyIconPressed, getCompoundDrawables()[3]);
                    }
                    // Consuming the DOWN keeps the EditText's own onTouchEvent from handling it.
                    return true;
                }
            }
        }
        return touchListener != null && touchListener.onTouch(v, event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus always hides the clear icon, which puts emptyIcon (possibly null) in the
        // right slot.
        if (hasFocus) {
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changed while unfocused leaves the icon unchanged until focus returns.
        if (isFocused()) {
            setClearIconVisible(!TextUtils.isEmpty(s));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void init(Context context) {

        // A right drawable given in the layout becomes the clear icon, resized to its intrinsic
        // size.
        clearIconNormal = getCompoundDrawables()[2];
        if (clearIconNormal == null) {
            clearIconNormal = getResources().getDrawable(AppResources.drawable.edit_clean_btn_normal);
        }
        clearIconNormal.setBounds(0, 0, clearIconNormal.getIntrinsicWidth(), clearIconNormal.getIntrinsicHeight());
        clearIconPressed = context.getResources().getDrawable(AppResources.drawable.edit_clean_btn_pressed);
        clearIconPressed.setBounds(0, 0, clearIconPressed.getIntrinsicWidth(), clearIconPressed.getIntrinsicHeight());

        // emptyIcon is still null here, so the right slot starts empty until focus and text bring
        // the clear icon.
        setClearIconVisible(false);

        // The super setters are needed because the overrides in this class only store external
        // listeners.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private boolean isClearIconShown() {
        Drawable compound = getCompoundDrawables()[2];
        if (compound == null) {
            return false;
        }
        // Identity checks only: any other non-null drawable, including the pressed clear icon,
        // counts as the clear icon.
        return compound != emptyIcon && compound != emptyIconPressed;
    }

    /**
     * Sets the x button to be visible or invisible
     */
    protected void setClearIconVisible(boolean visible) {
        // Returning early keeps a pressed clear icon in place when visibility is requested again
        // during a press.
        if (visible == isClearIconShown()) {
            return;
        }
        Drawable compound = visible ? clearIconNormal : emptyIcon;
        setCompoundDrawables
                (getCompoundDrawables()[0], getCompoundDrawables()[1], compound, getCompoundDrawables()[3]);
    }


    /**
     * onClear runs after the text is cleared; onEmptyIconClick runs on an UP over the empty icon.
     */
    public interface OnClearListener {
        void onClear();

        void onEmptyIconClick();
    }
}
