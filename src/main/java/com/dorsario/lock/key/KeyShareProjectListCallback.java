package com.dorsario.lock.key;

import java.util.List;

import rx.functions.Action1;

/**
 * Passes the emitted list, untyped, to showRecords. The element type is not checked here,
 * only that the value is a List.
 */
final class KeyShareProjectListCallback implements Action1 {
    private final KeyShareRecordProjectListFragment arg$1;

    private KeyShareProjectListCallback(KeyShareRecordProjectListFragment keyShareRecordProjectListFragment) {
        this.arg$1 = keyShareRecordProjectListFragment;
    }

    public static Action1 create(KeyShareRecordProjectListFragment keyShareRecordProjectListFragment) {
        return new KeyShareProjectListCallback(keyShareRecordProjectListFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.showRecords((List) obj);
    }
}
