/*
 * Adapts MultiKeyPassFragment.checkAttached to the viewanimator library's AnimationListener.Stop,
 * so the check runs when an animation ends. The listener holds the fragment strongly for as long
 * as the animation keeps the listener. Build it through create.
 */
package com.dorsario.lock.pass;

import com.github.florent37.viewanimator.AnimationListener;

/**
 * Animation stop callback that calls the fragment's checkAttached.
 */
final class MultiKeyAttachCheckCallback implements AnimationListener.Stop {

    private final MultiKeyPassFragment fragment;

    private MultiKeyAttachCheckCallback(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static AnimationListener.Stop create(MultiKeyPassFragment fragment) {
        return new MultiKeyAttachCheckCallback(fragment);
    }

    @Override
    public void onStop() {
        fragment.checkAttached();
    }
}
