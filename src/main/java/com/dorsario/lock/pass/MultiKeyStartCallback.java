package com.dorsario.lock.pass;

import com.c.a.a.b;

/**
 * Animation start callback that forwards to the fragment's onAnimationStart.
 */
final class MultiKeyStartCallback implements b.a_2 {

    private final MultiKeyPassFragment fragment;

    private MultiKeyStartCallback(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static b.a_2 create(MultiKeyPassFragment fragment) {
        return new MultiKeyStartCallback(fragment);
    }

    @Override
    public void onStart() {
        fragment.onAnimationStart();
    }
}
