/*
 * Stateless error action that hands each Throwable to AdCacheManager.onListLoadError; a single
 * static instance is reused because nothing is captured.
 */
package com.dorsario.lock.ad;

import rx.functions.Action1;

final /* synthetic */ class AdErrorAction implements Action1 {
    private static final AdErrorAction INSTANCE = new AdErrorAction();

    private AdErrorAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        AdCacheManager.onListLoadError((Throwable) obj);
    }
}
