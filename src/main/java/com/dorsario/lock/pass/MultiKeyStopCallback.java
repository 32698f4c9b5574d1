package com.dorsario.lock.pass;

import com.c.a.a.b;

/**
 * Animation stop callback that ends the fragment's enter animation.
 */
final class MultiKeyStopCallback implements b.b_2 {

    private final MultiKeyPassFragment fragment;

    private MultiKeyStopCallback(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static b.b_2 create(MultiKeyPassFragment fragment) {
        return new MultiKeyStopCallback(fragment);
    }

    @Override
    public void onStop() {
        fragment.finishEnterAnimation();
    }
}
