package com.dorsario.lock.pass;

import com.c.a.a.b;

/**
 * Despite the name, this is an animation stop callback that calls onAnimationStop.
 */
final class MultiKeyStopRunnable implements b.b_2 {

    private final MultiKeyPassFragment fragment;

    private MultiKeyStopRunnable(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static b.b_2 create(MultiKeyPassFragment fragment) {
        return new MultiKeyStopRunnable(fragment);
    }

    @Override
    public void onStop() {
        fragment.onAnimationStop();
    }
}
