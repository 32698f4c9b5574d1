package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Passes each emitted String to onDeleteSuccess, the success handler of the delete request. A value
 * that is not a String makes the cast throw.
 */
final class KeyShareEmployeeTextCallback implements Action1 {
    private final KeyShareRecordEmployeeOrFamilyFragment arg$1;

    private KeyShareEmployeeTextCallback(KeyShareRecordEmployeeOrFamilyFragment keyShareRecordEmployeeOrFamilyFragment) {
        this.arg$1 = keyShareRecordEmployeeOrFamilyFragment;
    }

    public static Action1 create(KeyShareRecordEmployeeOrFamilyFragment keyShareRecordEmployeeOrFamilyFragment) {
        return new KeyShareEmployeeTextCallback(keyShareRecordEmployeeOrFamilyFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onDeleteSuccess((String) obj);
    }
}
