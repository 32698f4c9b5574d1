package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Routes stream failures to handleError, the same handler the refresh-error callback uses. The value
 * must be a Throwable.
 */
final class KeyShareEmployeeFailureCallback implements Action1 {
    private final KeyShareRecordEmployeeOrFamilyFragment arg$1;

    private KeyShareEmployeeFailureCallback(KeyShareRecordEmployeeOrFamilyFragment keyShareRecordEmployeeOrFamilyFragment) {
        this.arg$1 = keyShareRecordEmployeeOrFamilyFragment;
    }

    public static Action1 create(KeyShareRecordEmployeeOrFamilyFragment keyShareRecordEmployeeOrFamilyFragment) {
        return new KeyShareEmployeeFailureCallback(keyShareRecordEmployeeOrFamilyFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.handleError((Throwable) obj);
    }
}
