package com.dorsario.lock;

import rx.b.b;

/**
 * Delivers each received String to the captured fragment's handleText.
 */
final class BleTestStringConsumer implements b {
    private final BleTestFragment fragment;

    private BleTestStringConsumer(BleTestFragment bleTestFragment) {
        this.fragment = bleTestFragment;
    }

    public static b create(BleTestFragment bleTestFragment) {
        return new BleTestStringConsumer(bleTestFragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.handleText((String) obj);
    }
}
