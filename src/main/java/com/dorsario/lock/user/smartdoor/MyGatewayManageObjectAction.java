/*
 * RxJava callback that passes each emission, uncast, to MyGatewayManageFragment.onUnbindSuccess.
 * Any type, including null, is accepted here, and handling it is left to the fragment.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

final class MyGatewayManageObjectAction implements Action1 {

    private final MyGatewayManageFragment gatewayManageFragment;

    private MyGatewayManageObjectAction(MyGatewayManageFragment gatewayManageFragment) {
        this.gatewayManageFragment = gatewayManageFragment;
    }

    public static Action1 create(MyGatewayManageFragment gatewayManageFragment) {
        return new MyGatewayManageObjectAction(gatewayManageFragment);
    }

    @Override
    public void call(Object object) {
        this.gatewayManageFragment.onUnbindSuccess(object);
    }
}
