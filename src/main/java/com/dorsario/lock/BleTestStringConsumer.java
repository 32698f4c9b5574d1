/*
 * Action1 bound to one fragment by create; call casts its argument to String, so a non-String
 * value throws ClassCastException before onLogSaved runs.
 */
package com.dorsario.lock;

import rx.functions.Action1;

/**
 * Delivers each received String to the captured fragment's onLogSaved.
 */
final class BleTestStringConsumer implements Action1 {
    private final BleTestFragment fragment;

    private BleTestStringConsumer(BleTestFragment bleTestFragment) {
        this.fragment = bleTestFragment;
    }

    public static Action1 create(BleTestFragment bleTestFragment) {
        return new BleTestStringConsumer(bleTestFragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.onLogSaved((String) obj);
    }
}
