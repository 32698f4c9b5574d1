/*
 * An Action1 that casts each emission to PairLockResponse and passes it to
 * DownloadHelper.notifyFinished, together with the LoadCallback captured by of.
 */
package com.dorsario.lock.key.utils;

import com.dorsario.lock.library.response.PairLockResponse;

import rx.functions.Action1;

final class ValueConsumer implements Action1 {
    private final DownloadHelper.LoadCallback callback;

    private ValueConsumer(DownloadHelper.LoadCallback callback) {
        this.callback = callback;
    }

    public static Action1 of(DownloadHelper.LoadCallback callback) {
        return new ValueConsumer(callback);
    }

    @Override
    public void call(Object obj) {
        // An emission of a different type throws ClassCastException here; a null value passes the
        // cast unchanged.
        DownloadHelper.notifyFinished(this.callback, (PairLockResponse) obj);
    }
}
