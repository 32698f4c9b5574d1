/*
 * ScrollView that stretches its first child to at least the scroll view's own measured height, so
 * short content fills the view while taller content still scrolls.
 */
package com.dorsario.lock.pass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PassScrollView extends ScrollView {

    public PassScrollView(Context context) {
        super(context);
    }

    public PassScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Assumes a child exists. Example: content measured at 300 px inside a 500 px view is
        // measured again at exactly 500 px; content of 800 px keeps its height.
        View child = this.getChildAt(0);
        if (child.getMeasuredHeight() < this.getMeasuredHeight()) {
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }
}
