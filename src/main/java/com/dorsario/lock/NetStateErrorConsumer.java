package com.dorsario.lock;

import rx.b.b;

/**
 * Stateless singleton routing every Throwable to the static NetStateReceiver.onError.
 */
final class NetStateErrorConsumer implements b {
    private static final NetStateErrorConsumer instance = new NetStateErrorConsumer();

    private NetStateErrorConsumer() {
    }

    public static b getInstance() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        NetStateReceiver.onError((Throwable) obj);
    }
}
