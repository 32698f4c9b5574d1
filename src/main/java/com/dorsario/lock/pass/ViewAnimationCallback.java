/*
 * Animation update listener that holds one view; on each update it calls
 * MultiKeyPassFragment.setCardTopMargin with that stored view, the animated view and the current
 * animated value.
 */
package com.dorsario.lock.pass;

import android.view.View;

import com.github.florent37.viewanimator.AnimationListener;

final class ViewAnimationCallback implements AnimationListener.Update {

    private final View view;

    private ViewAnimationCallback(View view) {
        this.view = view;
    }

    public static AnimationListener.Update create(View view) {
        return new ViewAnimationCallback(view);
    }

    @Override
    public void update(View v, float value) {
        MultiKeyPassFragment.setCardTopMargin(view, v, value);
    }

}
