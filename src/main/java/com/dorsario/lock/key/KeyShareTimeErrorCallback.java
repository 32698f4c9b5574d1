package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Routes time-record stream errors to onLoadError. The failure callback goes to handleError
 * instead.
 */
final class KeyShareTimeErrorCallback implements Action1 {
    private final KeyShareRecordTimeFragment arg$1;

    private KeyShareTimeErrorCallback(KeyShareRecordTimeFragment keyShareRecordTimeFragment) {
        this.arg$1 = keyShareRecordTimeFragment;
    }

    public static Action1 create(KeyShareRecordTimeFragment keyShareRecordTimeFragment) {
        return new KeyShareTimeErrorCallback(keyShareRecordTimeFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onLoadError((Throwable) obj);
    }
}
