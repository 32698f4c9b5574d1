package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Passes each emitted String to onRevokeSuccess. A value that is not a String makes the cast throw
 * before the fragment sees it.
 */
final class KeyShareEmployeeStringCallback implements Action1 {
    private final KeyShareRecordEmployeeOrFamilyFragment arg$1;

    private KeyShareEmployeeStringCallback(KeyShareRecordEmployeeOrFamilyFragment keyShareRecordEmployeeOrFamilyFragment) {
        this.arg$1 = keyShareRecordEmployeeOrFamilyFragment;
    }

    public static Action1 create(KeyShareRecordEmployeeOrFamilyFragment keyShareRecordEmployeeOrFamilyFragment) {
        return new KeyShareEmployeeStringCallback(keyShareRecordEmployeeOrFamilyFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onRevokeSuccess((String) obj);
    }
}
