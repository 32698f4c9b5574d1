/*
 * Action1 error callback bound to one KeyCardView: it casts the received value to Throwable and
 * hands it to hidePositionOnError, so a non-Throwable value throws ClassCastException.
 */
package com.dorsario.lock.pass.view;

import rx.functions.Action1;

final class KeyCardErrorAction implements Action1 {
    private final KeyCardView keyCardView;

    private KeyCardErrorAction(KeyCardView keyCardView) {
        this.keyCardView = keyCardView;
    }

    public static Action1 create(KeyCardView keyCardView) {
        return new KeyCardErrorAction(keyCardView);
    }

    @Override
    public void call(Object obj) {
        keyCardView.hidePositionOnError((Throwable)obj);
    }
}
