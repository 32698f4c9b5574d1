/*
 * Wraps ViewPager's touch handling. dispatchTouchEvent reports the start and end of a press to the
 * empty onPressStart and onPressEnd hooks before normal dispatch. Both touch handlers turn an
 * IllegalArgumentException from ViewPager into a false return, so the event counts as unhandled.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that tells subclasses when a finger goes down and comes up (onPressStart,
 * onPressEnd), and ignores the bad pointer events that make ViewPager throw.
 */
public class FixedViewPager extends ViewPager {

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The masked action is used, so a second finger going down or up does not count as a press
        // start or end.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onPressStart();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel also ends the press, so subclasses get onPressEnd when a parent takes
                // over the gesture.
                onPressEnd();
                break;
            default:
                break;
        }
        // The hooks run before the event reaches the pager, whether or not it is later consumed.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False lets the touch go on to the children.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False reports that the pager did not consume this event.
            return false;
        }
    }

    /**
     * Empty by default; subclasses override it to react to a press.
     */
    protected void onPressStart() {
    }

    protected void onPressEnd() {
    }
}
