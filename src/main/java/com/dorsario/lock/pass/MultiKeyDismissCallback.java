package com.dorsario.lock.pass;

import com.c.a.a.b;

/**
 * Animation stop callback that tells the fragment its dismiss finished.
 */
final class MultiKeyDismissCallback implements b.b_2 {

    private final MultiKeyPassFragment fragment;

    private MultiKeyDismissCallback(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static b.b_2 create(MultiKeyPassFragment fragment) {
        return new MultiKeyDismissCallback(fragment);
    }

    @Override
    public void onStop() {
        fragment.onDismissed();
    }
}
