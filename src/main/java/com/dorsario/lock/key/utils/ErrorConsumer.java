package com.dorsario.lock.key.utils;

import com.dorsario.component.base.BaseFragment;

import rx.functions.Action1;

/**
 * Error step that calls notifyFailure; it has the same fields as FetchKeysErrorHandler, which calls
 * notifyLoadError instead.
 */
final class ErrorConsumer implements Action1 {
    private final DownloadHelper.LoadCallback callback;
    private final BaseFragment fragment;

    private ErrorConsumer(DownloadHelper.LoadCallback callback, BaseFragment fragment) {
        this.callback = callback;
        this.fragment = fragment;
    }

    public static Action1 of(DownloadHelper.LoadCallback callback, BaseFragment fragment) {
        return new ErrorConsumer(callback, fragment);
    }

    @Override
    public void call(Object obj) {
        DownloadHelper.notifyFailure(this.callback, this.fragment, (Throwable) obj);
    }
}
