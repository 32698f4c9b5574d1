/*
 * Stateless action that forwards each emitted String to AdCacheManager.onStringSuccess; a single
 * static instance is reused because no state is held.
 */
package com.dorsario.lock.ad;

import rx.functions.Action1;

final /* synthetic */ class AdStringAction implements Action1 {
    private static final AdStringAction INSTANCE = new AdStringAction();

    private AdStringAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        AdCacheManager.onStringSuccess((String) obj);
    }
}
