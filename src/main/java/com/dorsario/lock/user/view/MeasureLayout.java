/*
 * FrameLayout whose measureChild override only calls the parent version, so children are measured
 * exactly as FrameLayout does; the override widens that method from protected to public.
 */
package com.dorsario.lock.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MeasureLayout extends FrameLayout {
    public MeasureLayout(Context context){
        this(context, null);
    }

    public MeasureLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec){
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }
}
