/*
 * Rx Action1 that forwards the emitted result object unchanged, with no cast, to the password
 * fragment's onResetSuccess.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

final class GateWayPwdObjectAction implements Action1 {
    private final GateWayPwdFragment fragment;

    private GateWayPwdObjectAction(GateWayPwdFragment gateWayPwdFragment) {
        this.fragment = gateWayPwdFragment;
    }

    /**
     * Each call returns a new action holding the given fragment; the constructor is private.
     */
    public static Action1 create(GateWayPwdFragment gateWayPwdFragment) {
        return new GateWayPwdObjectAction(gateWayPwdFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        this.fragment.onResetSuccess(obj);
    }
}
