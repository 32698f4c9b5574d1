/*
 * Stateless singleton error callback for the display report sent by showAd. It forwards the
 * failure to the static onAdRequestError hook.
 */
package com.dorsario.lock.ui.login;

import rx.functions.Action1;

/**
 * 广告请求失败后的回调
 */
final class ThrowableLoadAction implements Action1<Throwable> {

    private static final ThrowableLoadAction INSTANCE = new ThrowableLoadAction();

    private ThrowableLoadAction() {
    }

    public static Action1<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable e) {
        WelcomeActivity.onAdRequestError(e);
    }
}
