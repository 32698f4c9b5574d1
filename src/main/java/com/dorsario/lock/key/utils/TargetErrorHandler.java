/*
 * An RxJava Action1 that casts each emitted value to Throwable and passes it to
 * DownloadHelper.notifyError, together with the ResultCallback and fragment given to of.
 */
package com.dorsario.lock.key.utils;

import com.dorsario.component.base.BaseFragment;

import rx.functions.Action1;

final class TargetErrorHandler implements Action1 {
    private final DownloadHelper.ResultCallback target;
    private final BaseFragment fragment;

    private TargetErrorHandler(DownloadHelper.ResultCallback target, BaseFragment fragment) {
        this.target = target;
        this.fragment = fragment;
    }

    public static Action1 of(DownloadHelper.ResultCallback target, BaseFragment fragment) {
        return new TargetErrorHandler(target, fragment);
    }

    @Override
    public void call(Object obj) {
        // A value that is not a Throwable fails the cast with ClassCastException and does not
        // reach notifyError.
        DownloadHelper.notifyError(this.target, this.fragment, (Throwable) obj);
    }
}
