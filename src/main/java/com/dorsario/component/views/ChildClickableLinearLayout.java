/*
 * A LinearLayout that can keep touches from its children: while childClickable is false it
 * intercepts every touch event, so gestures go to the layout itself.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ChildClickableLinearLayout extends LinearLayout {
    private boolean childClickable = true;

    public ChildClickableLinearLayout(Context context) {
        super(context);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the default true, events pass through to children as normal.
        return !childClickable;
    }

    public void setChildClickable(boolean value){
        childClickable = value;
    }
}
