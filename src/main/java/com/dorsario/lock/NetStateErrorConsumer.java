/*
 * Keeps no fields, so one shared instance serves every caller. call casts its argument to
 * Throwable, and any other type throws ClassCastException.
 */
package com.dorsario.lock;

import rx.functions.Action1;

/**
 * Stateless singleton routing every Throwable to the static NetStateReceiver.logThrowable.
 */
final class NetStateErrorConsumer implements Action1 {
    private static final NetStateErrorConsumer instance = new NetStateErrorConsumer();

    private NetStateErrorConsumer() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        NetStateReceiver.logThrowable((Throwable) obj);
    }
}
