package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Sends each emitted String to onRevokeSuccess, identical to the string callback. A value that is
 * not a String makes the cast throw.
 */
final class KeyShareTimeTextCallback implements Action1 {
    private final KeyShareRecordTimeFragment arg$1;

    private KeyShareTimeTextCallback(KeyShareRecordTimeFragment keyShareRecordTimeFragment) {
        this.arg$1 = keyShareRecordTimeFragment;
    }

    public static Action1 create(KeyShareRecordTimeFragment keyShareRecordTimeFragment) {
        return new KeyShareTimeTextCallback(keyShareRecordTimeFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onRevokeSuccess((String) obj);
    }
}
