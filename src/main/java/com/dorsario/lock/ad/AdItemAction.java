package com.dorsario.lock.ad;

import com.dorsario.lock.ad.bean.OpenDoorAdBean;

import rx.functions.Action1;

/**
 * Forwards each emitted open-door ad to the manager instance that created this action.
 */
final /* synthetic */ class AdItemAction implements Action1 {
    private final AdCacheManager manager;

    private AdItemAction(AdCacheManager adCacheManager) {
        this.manager = adCacheManager;
    }

    public static Action1 create(AdCacheManager adCacheManager) {
        return new AdItemAction(adCacheManager);
    }

    @Override
    public void call(Object obj) {
        this.manager.onOpenDoorAd((OpenDoorAdBean) obj);
    }
}
