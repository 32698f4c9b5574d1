/*
 * Stateless action that passes each emitted String to AdCacheManager.onDeleteResult, kept as one
 * shared instance because it captures nothing.
 */
package com.dorsario.lock.ad;

import rx.functions.Action1;

final /* synthetic */ class AdPathAction implements Action1 {
    private static final AdPathAction INSTANCE = new AdPathAction();

    private AdPathAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        AdCacheManager.onDeleteResult((String) obj);
    }
}
