/*
 * Stateless singleton error callback for the click report sent by onAdClicked. It forwards the
 * failure to the static onAdReportError hook.
 */
package com.dorsario.lock.ui.login;

import rx.functions.Action1;

/**
 * 广告上报失败后的回调
 */
final class ThrowableReportAction implements Action1<Throwable> {

    private static final ThrowableReportAction INSTANCE = new ThrowableReportAction();

    private ThrowableReportAction() {
    }

    public static Action1<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable e) {
        WelcomeActivity.onAdReportError(e);
    }
}
