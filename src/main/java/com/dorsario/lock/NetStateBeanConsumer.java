package com.dorsario.lock;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

/**
 * Casts each emitted value to ApiResponse and passes it to the captured receiver's onLogoutResponse.
 */
final class NetStateBeanConsumer implements Action1 {
    private final NetStateReceiver receiver;

    private NetStateBeanConsumer(NetStateReceiver netStateReceiver) {
        this.receiver = netStateReceiver;
    }

    public static Action1 create(NetStateReceiver netStateReceiver) {
        return new NetStateBeanConsumer(netStateReceiver);
    }

    @Override
    public void call(Object obj) {
        this.receiver.onLogoutResponse((ApiResponse) obj);
    }
}
