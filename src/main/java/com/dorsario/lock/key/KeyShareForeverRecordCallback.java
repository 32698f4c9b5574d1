package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.KeyShareBean;

import rx.functions.Action1;

/**
 * Hands each emitted KeyShareBean to the fragment through onRecordsLoaded. The fragment is
 * passed in explicitly, and a value of another type makes the cast throw.
 */
final class KeyShareForeverRecordCallback implements Action1 {
    private final KeyShareRecordForeverFragment arg$1;

    private KeyShareForeverRecordCallback(KeyShareRecordForeverFragment keyShareRecordForeverFragment) {
        this.arg$1 = keyShareRecordForeverFragment;
    }

    public static Action1 create(KeyShareRecordForeverFragment keyShareRecordForeverFragment) {
        return new KeyShareForeverRecordCallback(keyShareRecordForeverFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onRecordsLoaded((KeyShareBean) obj);
    }
}
