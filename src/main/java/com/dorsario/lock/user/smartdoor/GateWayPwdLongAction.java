/*
 * Rx Action1 that passes each emitted value, cast to Long, to the password fragment's
 * onCountdownTick, one call per emission.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

final class GateWayPwdLongAction implements Action1 {
    private final GateWayPwdFragment fragment;

    private GateWayPwdLongAction(GateWayPwdFragment gateWayPwdFragment) {
        this.fragment = gateWayPwdFragment;
    }

    /**
     * The constructor is private, so instances come only from this factory, each bound to one
     * fragment.
     */
    public static Action1 create(GateWayPwdFragment gateWayPwdFragment) {
        return new GateWayPwdLongAction(gateWayPwdFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        this.fragment.onCountdownTick((Long) obj);
    }
}
