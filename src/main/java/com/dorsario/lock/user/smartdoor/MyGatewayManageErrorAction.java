/*
 * RxJava error callback tied to one MyGatewayManageFragment. Each argument is cast to Throwable
 * and given to onUnbindError, so a value of any other type throws ClassCastException.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

final class MyGatewayManageErrorAction implements Action1 {
    private final MyGatewayManageFragment gatewayManageFragment;


    private MyGatewayManageErrorAction(MyGatewayManageFragment gatewayManageFragment) {
        this.gatewayManageFragment = gatewayManageFragment;
    }

    public static Action1 create(MyGatewayManageFragment gatewayManageFragment) {
        return new MyGatewayManageErrorAction(gatewayManageFragment);
    }

    @Override
    public void call(Object object) {
        this.gatewayManageFragment.onUnbindError((Throwable) object);
    }
}
