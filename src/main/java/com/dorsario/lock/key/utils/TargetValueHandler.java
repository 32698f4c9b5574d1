/*
 * An Action1 that passes each emitted value, without any cast, to DownloadHelper.notifyComplete,
 * together with the ResultCallback given to of.
 */
package com.dorsario.lock.key.utils;

import rx.functions.Action1;

final class TargetValueHandler implements Action1 {
    private final DownloadHelper.ResultCallback target;

    private TargetValueHandler(DownloadHelper.ResultCallback target) {
        this.target = target;
    }

    public static Action1 of(DownloadHelper.ResultCallback target) {
        return new TargetValueHandler(target);
    }

    @Override
    public void call(Object obj) {
        // There is no cast, so a value of any type, including null, reaches notifyComplete.
        DownloadHelper.notifyComplete(this.target, obj);
    }
}
