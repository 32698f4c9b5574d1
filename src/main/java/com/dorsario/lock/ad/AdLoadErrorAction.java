/*
 * Error action tied to one AdCacheManager that passes each emitted Throwable to that manager's
 * onAdListError; create returns a fresh instance on every call.
 */
package com.dorsario.lock.ad;

import rx.functions.Action1;

final /* synthetic */ class AdLoadErrorAction implements Action1 {
    private final AdCacheManager manager;

    private AdLoadErrorAction(AdCacheManager adCacheManager) {
        this.manager = adCacheManager;
    }

    public static Action1 create(AdCacheManager adCacheManager) {
        return new AdLoadErrorAction(adCacheManager);
    }

    @Override
    public void call(Object obj) {
        this.manager.onAdListError((Throwable) obj);
    }
}
