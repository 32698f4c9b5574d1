/*
 * Success callback that carries a KeyBean and a flag chosen when the listener was made, and hands
 * them with the emitted value to KeyControlHouseFragment.onKeyShown.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.KeyBean;


import rx.functions.Action1;

final class KeyControlHouseDataCallback implements Action1 {
    private final KeyControlHouseFragment arg$1;
    private final KeyBean arg$2;
    /**
     * The flag is passed through unchanged; its meaning is decided inside onKeyShown.
     */
    private final boolean arg$3;

    private KeyControlHouseDataCallback(KeyControlHouseFragment keyControlHouseFragment, KeyBean keyBean, boolean z) {
        this.arg$1 = keyControlHouseFragment;
        this.arg$2 = keyBean;
        this.arg$3 = z;
    }

    public static Action1 lambdaFactory$(KeyControlHouseFragment keyControlHouseFragment, KeyBean keyBean, boolean z) {
        return new KeyControlHouseDataCallback(keyControlHouseFragment, keyBean, z);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // The emitted value is passed uncast, so any type check falls to onKeyShown.
        this.arg$1.onKeyShown(this.arg$2, this.arg$3, obj);
    }
}
