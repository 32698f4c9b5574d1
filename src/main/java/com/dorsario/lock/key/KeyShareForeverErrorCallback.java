package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Routes errors from the forever-record stream to onLoadError. The emitted value must be a
 * Throwable, or the cast fails.
 */
final class KeyShareForeverErrorCallback implements Action1 {
    private final KeyShareRecordForeverFragment arg$1;

    private KeyShareForeverErrorCallback(KeyShareRecordForeverFragment keyShareRecordForeverFragment) {
        this.arg$1 = keyShareRecordForeverFragment;
    }

    public static Action1 create(KeyShareRecordForeverFragment keyShareRecordForeverFragment) {
        return new KeyShareForeverErrorCallback(keyShareRecordForeverFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onLoadError((Throwable) obj);
    }
}
