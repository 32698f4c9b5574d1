/*
 * Rx Action1 that hands an error emitted by a subscription to the password fragment's onCodeError,
 * cast to Throwable.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

final class GateWayPwdErrorAction implements Action1 {
    private final GateWayPwdFragment fragment;

    private GateWayPwdErrorAction(GateWayPwdFragment gateWayPwdFragment) {
        this.fragment = gateWayPwdFragment;
    }

    public static Action1 create(GateWayPwdFragment gateWayPwdFragment) {
        return new GateWayPwdErrorAction(gateWayPwdFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // The cast throws ClassCastException unless the emitted value is a Throwable.
        this.fragment.onCodeError((Throwable) obj);
    }
}
