/*
 * Rx Action1 that passes each emitted value, cast to PhotoInfoBean, to the users fragment's
 * showUser, one call per emission.
 */
package com.dorsario.lock.user.smartdoor;

import com.dorsario.lock.user.smartdoor.bean.PhotoInfoBean;

import rx.functions.Action1;

final class GateWayUsersSuccessAction implements Action1 {
    private final GateWayUsersFragment fragment;

    private GateWayUsersSuccessAction(GateWayUsersFragment gateWayUsersFragment) {
        this.fragment = gateWayUsersFragment;
    }

    public static Action1 create(GateWayUsersFragment gateWayUsersFragment) {
        return new GateWayUsersSuccessAction(gateWayUsersFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // The cast throws ClassCastException unless the value is a PhotoInfoBean.
        this.fragment.showUser((PhotoInfoBean) obj);
    }
}
