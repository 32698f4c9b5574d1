package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Routes project-list errors to handleError. The emitted value must be a Throwable, or the
 * cast fails.
 */
final class KeyShareProjectErrorCallback implements Action1 {
    private final KeyShareRecordProjectListFragment arg$1;

    private KeyShareProjectErrorCallback(KeyShareRecordProjectListFragment keyShareRecordProjectListFragment) {
        this.arg$1 = keyShareRecordProjectListFragment;
    }

    public static Action1 create(KeyShareRecordProjectListFragment keyShareRecordProjectListFragment) {
        return new KeyShareProjectErrorCallback(keyShareRecordProjectListFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.handleError((Throwable) obj);
    }
}
