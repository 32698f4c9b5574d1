/*
 * Success callback that pairs a KeyBean and a flag, captured when it was made, with the emitted
 * value and hands all three to KeyControlHouseFragment.onKeyHidden, mirroring
 * KeyControlHouseDataCallback.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.KeyBean;


import rx.functions.Action1;

final class KeyControlHouseUpdateCallback implements Action1 {
    private final KeyControlHouseFragment arg$1;
    private final KeyBean arg$2;
    private final boolean arg$3;

    private KeyControlHouseUpdateCallback(KeyControlHouseFragment keyControlHouseFragment, KeyBean keyBean, boolean z) {
        this.arg$1 = keyControlHouseFragment;
        this.arg$2 = keyBean;
        this.arg$3 = z;
    }

    public static Action1 lambdaFactory$(KeyControlHouseFragment keyControlHouseFragment, KeyBean keyBean, boolean z) {
        return new KeyControlHouseUpdateCallback(keyControlHouseFragment, keyBean, z);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // The emitted value passes uncast as Object; any type check is left to onKeyHidden.
        this.arg$1.onKeyHidden(this.arg$2, this.arg$3, obj);
    }
}
