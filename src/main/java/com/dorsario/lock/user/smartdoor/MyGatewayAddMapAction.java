/*
 * Rx Action1 that passes the emitted value, cast to a raw Map, to the add fragment's
 * onSaveSuccess.
 */
package com.dorsario.lock.user.smartdoor;

import java.util.Map;

import rx.functions.Action1;

final class MyGatewayAddMapAction implements Action1 {
    private final MyGatewayAddFragment fragment;

    private MyGatewayAddMapAction(MyGatewayAddFragment myGatewayAddFragment) {
        this.fragment = myGatewayAddFragment;
    }

    public static Action1 create(MyGatewayAddFragment myGatewayAddFragment) {
        return new MyGatewayAddMapAction(myGatewayAddFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // The raw Map cast checks only that the value is a Map, not its key or value types.
        this.fragment.onSaveSuccess((Map) obj);
    }
}
