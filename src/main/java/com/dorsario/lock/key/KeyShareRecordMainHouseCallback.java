package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.HouseBean;

import rx.functions.Action1;

/**
 * Passes each emitted HouseBean to updateTrafficArea. The stream must emit HouseBean values, or the
 * cast throws.
 */
final class KeyShareRecordMainHouseCallback implements Action1 {
    private final KeyShareRecordMainFragment arg$1;

    private KeyShareRecordMainHouseCallback(KeyShareRecordMainFragment keyShareRecordMainFragment) {
        this.arg$1 = keyShareRecordMainFragment;
    }

    public static Action1 create(KeyShareRecordMainFragment keyShareRecordMainFragment) {
        return new KeyShareRecordMainHouseCallback(keyShareRecordMainFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.updateTrafficArea((HouseBean) obj);
    }
}
