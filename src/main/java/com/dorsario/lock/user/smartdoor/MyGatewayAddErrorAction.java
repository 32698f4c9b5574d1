/*
 * Rx Action1 that hands an error from a save subscription to the add fragment's onSaveError, cast
 * to Throwable.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

final class MyGatewayAddErrorAction implements Action1 {
    private final MyGatewayAddFragment fragment;

    private MyGatewayAddErrorAction(MyGatewayAddFragment myGatewayAddFragment) {
        this.fragment = myGatewayAddFragment;
    }

    public static Action1 create(MyGatewayAddFragment myGatewayAddFragment) {
        return new MyGatewayAddErrorAction(myGatewayAddFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // The cast throws ClassCastException unless the emitted value is a Throwable.
        this.fragment.onSaveError((Throwable) obj);
    }
}
