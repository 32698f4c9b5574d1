package com.dorsario.lock.user.smartdoor;

import com.dorsario.lock.user.smartdoor.event.ErrorHolder;

import rx.functions.Action1;

/**
 * Despite its name, this passes each emitted value to handleErrorHolder. Each value must be an
 * ErrorHolder, or the cast throws.
 */
final class MyGatewayListSuccessAction implements Action1 {
    private final MyGatewayListFragment gatewayListFragment;

    private MyGatewayListSuccessAction(MyGatewayListFragment gatewayListFragment) {
        this.gatewayListFragment = gatewayListFragment;
    }

    public static Action1 create(MyGatewayListFragment gatewayListFragment) {
        return new MyGatewayListSuccessAction(gatewayListFragment);
    }

    @Override
    public void call(Object object) {
        this.gatewayListFragment.onDeviceEvent((ErrorHolder) object);
    }
}
