package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.KeyShareBean;

import rx.functions.Action1;

/**
 * Hands each emitted KeyShareBean to the fragment through onRecordsLoaded. The fragment is
 * passed in explicitly, and a value of another type makes the cast throw.
 */
final class KeyShareEmployeeRecordCallback implements Action1 {
    private final KeyShareRecordEmployeeOrFamilyFragment arg$1;

    private KeyShareEmployeeRecordCallback(KeyShareRecordEmployeeOrFamilyFragment keyShareRecordEmployeeOrFamilyFragment) {
        this.arg$1 = keyShareRecordEmployeeOrFamilyFragment;
    }

    public static Action1 create(KeyShareRecordEmployeeOrFamilyFragment keyShareRecordEmployeeOrFamilyFragment) {
        return new KeyShareEmployeeRecordCallback(keyShareRecordEmployeeOrFamilyFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onRecordsLoaded((KeyShareBean) obj);
    }
}
