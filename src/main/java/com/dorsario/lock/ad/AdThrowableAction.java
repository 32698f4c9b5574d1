/*
 * Stateless error action that casts each emitted object to Throwable and hands it to
 * AdCacheManager.onImageLoadError through one shared instance.
 */
package com.dorsario.lock.ad;

import rx.functions.Action1;

final /* synthetic */ class AdThrowableAction implements Action1 {
    private static final AdThrowableAction INSTANCE = new AdThrowableAction();

    private AdThrowableAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        AdCacheManager.onImageLoadError((Throwable) obj);
    }
}
