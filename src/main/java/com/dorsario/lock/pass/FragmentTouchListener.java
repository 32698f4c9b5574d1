/*
 * Lets the fragment decide whether a touch is consumed: onTouch returns the fragment's
 * isTouchBlocked result, and under Android's touch contract returning true stops the view's own
 * touch handling.
 */
package com.dorsario.lock.pass;

import android.view.MotionEvent;
import android.view.View;

final class FragmentTouchListener implements View.OnTouchListener {

    private final DefaultPassFragment fragment;

    private FragmentTouchListener(DefaultPassFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnTouchListener create(DefaultPassFragment fragment) {
        return new FragmentTouchListener(fragment);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return fragment.isTouchBlocked(v, event);
    }
}
