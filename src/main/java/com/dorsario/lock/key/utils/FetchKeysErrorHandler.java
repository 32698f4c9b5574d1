/*
 * A raw Action1 used as an Rx error step. of is the only factory, and it passes the captured
 * callback and fragment through unchanged.
 */
package com.dorsario.lock.key.utils;

import com.dorsario.component.base.BaseFragment;

import rx.functions.Action1;

/**
 * Error step that passes the Throwable to notifyLoadError with the callback and fragment captured
 * at creation.
 */
final class FetchKeysErrorHandler implements Action1 {
    private final DownloadHelper.LoadCallback callback;
    private final BaseFragment fragment;

    private FetchKeysErrorHandler(DownloadHelper.LoadCallback callback, BaseFragment fragment) {
        this.callback = callback;
        this.fragment = fragment;
    }

    public static Action1 of(DownloadHelper.LoadCallback callback, BaseFragment fragment) {
        return new FetchKeysErrorHandler(callback, fragment);
    }

    @Override
    public void call(Object obj) {
        // The cast assumes the stream delivers a Throwable, as an Rx error callback does; any
        // other object throws ClassCastException.
        DownloadHelper.notifyLoadError(this.callback, this.fragment, (Throwable) obj);
    }
}
