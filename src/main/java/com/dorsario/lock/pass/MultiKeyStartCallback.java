/*
 * Because it implements the library's Start interface, showMenuButtons runs when an attached
 * animation begins rather than when it ends; create, which returns the Start type, is the only way
 * to build one.
 */
package com.dorsario.lock.pass;

import com.github.florent37.viewanimator.AnimationListener;

/**
 * Animation start callback that forwards to the fragment's showMenuButtons.
 */
final class MultiKeyStartCallback implements AnimationListener.Start {

    private final MultiKeyPassFragment fragment;

    private MultiKeyStartCallback(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static AnimationListener.Start create(MultiKeyPassFragment fragment) {
        return new MultiKeyStartCallback(fragment);
    }

    @Override
    public void onStart() {
        fragment.showMenuButtons();
    }
}
