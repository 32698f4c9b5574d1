package com.dorsario.lock;

import rx.b.b;

/**
 * Stateless singleton that hands each String to the static BleTestFragment.handleTextStatic.
 */
final class StaticStringConsumer implements b {
    private static final StaticStringConsumer instance = new StaticStringConsumer();

    private StaticStringConsumer() {
    }

    public static b getInstance() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        BleTestFragment.handleTextStatic((String) obj);
    }
}
