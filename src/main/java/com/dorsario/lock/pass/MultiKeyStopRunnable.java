package com.dorsario.lock.pass;

import com.github.florent37.viewanimator.AnimationListener;

/**
 * Despite the name, this is an animation stop callback that calls checkAttached.
 */
final class MultiKeyStopRunnable implements AnimationListener.Stop {

    private final MultiKeyPassFragment fragment;

    private MultiKeyStopRunnable(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static AnimationListener.Stop create(MultiKeyPassFragment fragment) {
        return new MultiKeyStopRunnable(fragment);
    }

    @Override
    public void onStop() {
        fragment.checkAttached();
    }
}
