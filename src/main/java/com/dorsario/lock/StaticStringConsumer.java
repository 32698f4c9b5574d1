package com.dorsario.lock;

import rx.functions.Action1;

/**
 * Stateless singleton that hands each String to the static BleTestFragment.logInfo.
 */
final class StaticStringConsumer implements Action1 {
    private static final StaticStringConsumer instance = new StaticStringConsumer();

    private StaticStringConsumer() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        BleTestFragment.logInfo((String) obj);
    }
}
