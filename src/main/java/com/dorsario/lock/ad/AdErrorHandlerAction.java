/*
 * Error action bound to one AdCacheManager that forwards each Throwable to that manager's
 * onOpenDoorAdError; create builds a new instance for each call, unlike the shared stateless
 * actions.
 */
package com.dorsario.lock.ad;

import rx.functions.Action1;

final /* synthetic */ class AdErrorHandlerAction implements Action1 {
    private final AdCacheManager manager;

    private AdErrorHandlerAction(AdCacheManager adCacheManager) {
        this.manager = adCacheManager;
    }

    public static Action1 create(AdCacheManager adCacheManager) {
        return new AdErrorHandlerAction(adCacheManager);
    }

    @Override
    public void call(Object obj) {
        this.manager.onOpenDoorAdError((Throwable) obj);
    }
}
