package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Routes failures to handleError; the error callback goes to onLoadError. The value must be a
 * Throwable.
 */
final class KeyShareTimeFailureCallback implements Action1 {
    private final KeyShareRecordTimeFragment arg$1;

    private KeyShareTimeFailureCallback(KeyShareRecordTimeFragment keyShareRecordTimeFragment) {
        this.arg$1 = keyShareRecordTimeFragment;
    }

    public static Action1 create(KeyShareRecordTimeFragment keyShareRecordTimeFragment) {
        return new KeyShareTimeFailureCallback(keyShareRecordTimeFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.handleError((Throwable) obj);
    }
}
