package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Refresh errors go to handleError, the same handler as the failure callback. Refresh failures
 * are therefore handled no differently from other failures.
 */
final class KeyShareEmployeeRefreshErrorCallback implements Action1 {
    private final KeyShareRecordEmployeeOrFamilyFragment arg$1;

    private KeyShareEmployeeRefreshErrorCallback(KeyShareRecordEmployeeOrFamilyFragment keyShareRecordEmployeeOrFamilyFragment) {
        this.arg$1 = keyShareRecordEmployeeOrFamilyFragment;
    }

    public static Action1 create(KeyShareRecordEmployeeOrFamilyFragment keyShareRecordEmployeeOrFamilyFragment) {
        return new KeyShareEmployeeRefreshErrorCallback(keyShareRecordEmployeeOrFamilyFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.handleError((Throwable) obj);
    }
}
