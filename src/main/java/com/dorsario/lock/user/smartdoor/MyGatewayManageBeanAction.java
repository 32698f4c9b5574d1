/*
 * RxJava callback that passes each emitted DeviceDetailBean to
 * MyGatewayManageFragment.onDeviceInfo. An emission of another type throws ClassCastException at
 * the cast, and null reaches onDeviceInfo as null.
 */
package com.dorsario.lock.user.smartdoor;

import com.dorsario.lock.user.smartdoor.bean.DeviceDetailBean;

import rx.functions.Action1;

final class MyGatewayManageBeanAction implements Action1 {
    private final MyGatewayManageFragment gatewayManageFragment;

    private MyGatewayManageBeanAction(MyGatewayManageFragment gatewayManageFragment) {
        this.gatewayManageFragment = gatewayManageFragment;
    }

    public static Action1 create(MyGatewayManageFragment gatewayManageFragment) {
        return new MyGatewayManageBeanAction(gatewayManageFragment);
    }

    @Override
    public void call(Object object) {
        this.gatewayManageFragment.onDeviceInfo((DeviceDetailBean) object);
    }
}
