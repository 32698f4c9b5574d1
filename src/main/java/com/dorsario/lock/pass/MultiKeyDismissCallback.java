/*
 * Animation stop listener for the view animator library that calls removeSelectedCard on the
 * fragment, so the selected card is removed only once the attached animation has stopped.
 */
package com.dorsario.lock.pass;

import com.github.florent37.viewanimator.AnimationListener;

final class MultiKeyDismissCallback implements AnimationListener.Stop {

    private final MultiKeyPassFragment fragment;

    private MultiKeyDismissCallback(MultiKeyPassFragment fragment) {
        this.fragment = fragment;
    }

    public static AnimationListener.Stop create(MultiKeyPassFragment fragment) {
        return new MultiKeyDismissCallback(fragment);
    }

    @Override
    public void onStop() {
        fragment.removeSelectedCard();
    }
}
