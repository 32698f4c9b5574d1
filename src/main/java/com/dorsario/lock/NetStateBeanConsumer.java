package com.dorsario.lock;

import com.dorsario.component.bean.ApiResponse;

import rx.b.b;

/**
 * Casts each emitted value to ApiResponse and passes it to the captured receiver's onResponse.
 */
final class NetStateBeanConsumer implements b {
    private final NetStateReceiver receiver;

    private NetStateBeanConsumer(NetStateReceiver netStateReceiver) {
        this.receiver = netStateReceiver;
    }

    public static b create(NetStateReceiver netStateReceiver) {
        return new NetStateBeanConsumer(netStateReceiver);
    }

    @Override
    public void call(Object obj) {
        this.receiver.onResponse((ApiResponse) obj);
    }
}
