package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Passes each emitted String to onTakeSuccess. A value that is not a String makes the cast throw
 * before the handler runs.
 */
final class KeyShareRecordDetailStringCallback implements Action1 {
    private final KeyShareRecordDetailFragment arg$1;

    private KeyShareRecordDetailStringCallback(KeyShareRecordDetailFragment keyShareRecordDetailFragment) {
        this.arg$1 = keyShareRecordDetailFragment;
    }

    public static Action1 create(KeyShareRecordDetailFragment keyShareRecordDetailFragment) {
        return new KeyShareRecordDetailStringCallback(keyShareRecordDetailFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onTakeSuccess((String) obj);
    }
}
