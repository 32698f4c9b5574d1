/*
 * Adapts an Rx error callback to the key fragment's showVerifyError, passing each Throwable with
 * two TextViews captured at creation.
 */
package com.dorsario.lock.key;

import android.widget.TextView;

import rx.functions.Action1;

final class KeyUpErrorAction implements Action1 {
    private final KeyUpAndDownFragment keyFragment;
    /**
     * Goes to showVerifyError ahead of the hint view.
     */
    private final TextView titleView;
    private final TextView hintView;

    private KeyUpErrorAction(KeyUpAndDownFragment keyFragment, TextView titleView, TextView hintView) {
        this.keyFragment = keyFragment;
        this.titleView = titleView;
        this.hintView = hintView;
    }

    public static Action1 create(KeyUpAndDownFragment keyFragment, TextView titleView, TextView hintView) {
        return new KeyUpErrorAction(keyFragment, titleView, hintView);
    }

    @Override
    public void call(Object o) {
        // A non-Throwable item throws ClassCastException before the fragment is reached.
        keyFragment.showVerifyError(titleView, hintView, (Throwable) o);
    }
}
