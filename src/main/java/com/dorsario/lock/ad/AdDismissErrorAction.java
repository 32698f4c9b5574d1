/*
 * Stateless RxJava error action that casts each emitted object to Throwable and passes it to
 * AdRequestCallback.onDismissError through one shared instance.
 */
package com.dorsario.lock.ad;

import rx.functions.Action1;

final /* synthetic */ class AdDismissErrorAction implements Action1 {
    private static final AdDismissErrorAction INSTANCE = new AdDismissErrorAction();

    private AdDismissErrorAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        AdRequestCallback.onDismissError((Throwable) obj);
    }
}
