/*
 * Rx Action1 that hands an error emitted while loading users to the users fragment's onLoadError,
 * cast to Throwable.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

final class GateWayUsersErrorAction implements Action1 {
    private final GateWayUsersFragment fragment;

    private GateWayUsersErrorAction(GateWayUsersFragment gateWayUsersFragment) {
        this.fragment = gateWayUsersFragment;
    }

    public static Action1 create(GateWayUsersFragment gateWayUsersFragment) {
        return new GateWayUsersErrorAction(gateWayUsersFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // The cast throws ClassCastException unless the emitted value is a Throwable.
        this.fragment.onLoadError((Throwable) obj);
    }
}
