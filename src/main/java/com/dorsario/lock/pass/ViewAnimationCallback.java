package com.dorsario.lock.pass;

import android.view.View;

import com.c.a.a.b;

/**
 * Applies each animation value as a card top margin through the static helper, passing both the
 * stored view and the animated one.
 */
final class ViewAnimationCallback implements b.c {

    private final View view;

    private ViewAnimationCallback(View view) {
        this.view = view;
    }

    public static b.c create(View view) {
        return new ViewAnimationCallback(view);
    }

    @Override
    public void d(View v, float value) {
        MultiKeyPassFragment.setCardTopMargin(view, v, value);
    }

}
