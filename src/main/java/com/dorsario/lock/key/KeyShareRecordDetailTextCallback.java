package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Sends each emitted String to onTakeSuccess, the same handler as the string callback. A value
 * that is not a String makes the cast throw.
 */
final class KeyShareRecordDetailTextCallback implements Action1 {
    private final KeyShareRecordDetailFragment arg$1;

    private KeyShareRecordDetailTextCallback(KeyShareRecordDetailFragment keyShareRecordDetailFragment) {
        this.arg$1 = keyShareRecordDetailFragment;
    }

    public static Action1 create(KeyShareRecordDetailFragment keyShareRecordDetailFragment) {
        return new KeyShareRecordDetailTextCallback(keyShareRecordDetailFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onTakeSuccess((String) obj);
    }
}
