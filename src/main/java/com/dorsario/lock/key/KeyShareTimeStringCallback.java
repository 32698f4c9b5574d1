package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Passes each emitted String to onRevokeSuccess. The text callback calls this same handler.
 */
final class KeyShareTimeStringCallback implements Action1 {
    private final KeyShareRecordTimeFragment arg$1;

    private KeyShareTimeStringCallback(KeyShareRecordTimeFragment keyShareRecordTimeFragment) {
        this.arg$1 = keyShareRecordTimeFragment;
    }

    public static Action1 create(KeyShareRecordTimeFragment keyShareRecordTimeFragment) {
        return new KeyShareTimeStringCallback(keyShareRecordTimeFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onRevokeSuccess((String) obj);
    }
}
