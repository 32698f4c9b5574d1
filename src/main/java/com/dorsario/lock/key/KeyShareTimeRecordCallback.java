package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.KeyShareBean;

import rx.functions.Action1;

/**
 * Hands each emitted KeyShareBean to the fragment through setPageData. A value of
 * another type makes the cast throw.
 */
final class KeyShareTimeRecordCallback implements Action1 {
    private final KeyShareRecordTimeFragment arg$1;

    private KeyShareTimeRecordCallback(KeyShareRecordTimeFragment keyShareRecordTimeFragment) {
        this.arg$1 = keyShareRecordTimeFragment;
    }

    public static Action1 create(KeyShareRecordTimeFragment keyShareRecordTimeFragment) {
        return new KeyShareTimeRecordCallback(keyShareRecordTimeFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.setPageData((KeyShareBean) obj);
    }
}
