package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Passes any emitted record value untyped to onTakeSuccess. No cast happens here, so any object
 * type is accepted.
 */
final class KeyShareRecordDetailBeanCallback implements Action1 {
    private final KeyShareRecordDetailFragment arg$1;

    private KeyShareRecordDetailBeanCallback(KeyShareRecordDetailFragment keyShareRecordDetailFragment) {
        this.arg$1 = keyShareRecordDetailFragment;
    }

    public static Action1 create(KeyShareRecordDetailFragment keyShareRecordDetailFragment) {
        return new KeyShareRecordDetailBeanCallback(keyShareRecordDetailFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onTakeSuccess(obj);
    }
}
