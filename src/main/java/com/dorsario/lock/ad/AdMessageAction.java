package com.dorsario.lock.ad;

import com.dorsario.lock.message.event.AnnounceMessage;

import rx.functions.Action1;

/**
 * Passes both the captured manager and the message to a static handler, which therefore receives
 * the manager explicitly.
 */
final /* synthetic */ class AdMessageAction implements Action1 {
    private final AdCacheManager manager;

    private AdMessageAction(AdCacheManager adCacheManager) {
        this.manager = adCacheManager;
    }

    public static Action1 create(AdCacheManager adCacheManager) {
        return new AdMessageAction(adCacheManager);
    }

    @Override
    public void call(Object obj) {
        AdCacheManager.onAnnounceMessage(this.manager, (AnnounceMessage) obj);
    }
}
