/*
 * Lets a pager switch its swipe paging off. While the flag is set, both touch hooks return false
 * before ViewPager is consulted, so no drag is intercepted or consumed.
 */
package com.dorsario.component.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe paging can be switched off. In view touch mode the pager ignores drags, so
 * touches go to the page's own views and pages change only through setCurrentItem.
 */
public class AppViewPager extends ViewPager {
    private boolean viewTouchMode = false;

    public AppViewPager(Context context) {
        super(context);
    }

    public AppViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewTouchMode(boolean viewTouchMode) {
        this.viewTouchMode = viewTouchMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so in view touch mode ViewPager never sees the event and keeps no
        // drag state from it.
        return !viewTouchMode && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !viewTouchMode && super.onTouchEvent(ev);
    }
}
