package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Passes emitted values untyped to onTakeSuccess, the same as the bean callback. No cast is done,
 * so any object type is accepted.
 */
final class KeyShareRecordDetailObjectCallback implements Action1 {
    private final KeyShareRecordDetailFragment arg$1;

    private KeyShareRecordDetailObjectCallback(KeyShareRecordDetailFragment keyShareRecordDetailFragment) {
        this.arg$1 = keyShareRecordDetailFragment;
    }

    public static Action1 create(KeyShareRecordDetailFragment keyShareRecordDetailFragment) {
        return new KeyShareRecordDetailObjectCallback(keyShareRecordDetailFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onTakeSuccess(obj);
    }
}
