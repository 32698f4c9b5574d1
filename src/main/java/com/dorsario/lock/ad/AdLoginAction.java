/*
 * Action bound to one AdCacheManager that forwards each LoginSuccessEvent to the manager's
 * onLoginSuccess; any other object type fails with ClassCastException at the cast.
 */
package com.dorsario.lock.ad;

import com.dorsario.lock.login.LoginSuccessEvent;

import rx.functions.Action1;

final /* synthetic */ class AdLoginAction implements Action1 {
    private final AdCacheManager manager;

    private AdLoginAction(AdCacheManager adCacheManager) {
        this.manager = adCacheManager;
    }

    public static Action1 create(AdCacheManager adCacheManager) {
        return new AdLoginAction(adCacheManager);
    }

    @Override
    public void call(Object obj) {
        this.manager.onLoginSuccess((LoginSuccessEvent) obj);
    }
}
