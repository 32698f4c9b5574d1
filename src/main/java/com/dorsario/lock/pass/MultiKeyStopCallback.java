/*
 * Animation stop listener that calls finishEnterAnimation on the fragment, so that step runs only
 * after an attached animation has stopped, not while it is still playing.
 */
package com.dorsario.lock.pass;

import com.github.florent37.viewanimator.AnimationListener;

final class MultiKeyStopCallback implements AnimationListener.Stop {

    private final MultiKeyPassFragment fragment;

    private MultiKeyStopCallback(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static AnimationListener.Stop create(MultiKeyPassFragment fragment) {
        return new MultiKeyStopCallback(fragment);
    }

    @Override
    public void onStop() {
        fragment.finishEnterAnimation();
    }
}
