/*
 * Behaves as a plain ViewPager, except that an IllegalArgumentException thrown while it decides
 * whether to intercept a touch is swallowed.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable photo pages. Multi-touch zoom inside a page can leave the pager with a
 * pointer index it no longer knows, which makes ViewPager throw; such events are ignored.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event to the page under the finger, as if the pager had
            // not wanted it.
            return false;
        }
    }
}
