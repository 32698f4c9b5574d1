package com.dorsario.lock.ad;

import com.dorsario.lock.message.event.AnnounceMessage;

import rx.functions.Action1;

/**
 * Passes each message to the announce handler of the captured manager.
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
        this.manager.onAnnounceMessage((AnnounceMessage) obj);
    }
}
