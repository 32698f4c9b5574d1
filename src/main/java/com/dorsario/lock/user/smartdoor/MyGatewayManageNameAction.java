/*
 * RxJava callback that reports a saved name to MyGatewayManageFragment.onNameSaved, together with
 * the device key fixed at create time.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

final class MyGatewayManageNameAction implements Action1 {

    private final MyGatewayManageFragment gatewayManageFragment;
    /**
     * Captured when the action is built and passed with every emission, so each result stays
     * paired with the key the request was made for.
     */
    private final String deviceKey;


    private MyGatewayManageNameAction(MyGatewayManageFragment gatewayManageFragment, String deviceKey) {
        this.gatewayManageFragment = gatewayManageFragment;
        this.deviceKey = deviceKey;
    }

    public static Action1 create(MyGatewayManageFragment gatewayManageFragment, String deviceKey) {
        return new MyGatewayManageNameAction(gatewayManageFragment, deviceKey);
    }

    @Override
    public void call(Object object) {
        this.gatewayManageFragment.onNameSaved(this.deviceKey, object);
    }
}
