/*
 * RxJava callback that hands each emitted list to MyGatewayListFragment.onDevicesLoaded. Because
 * of the raw List cast, an emission of any other type throws ClassCastException, while null passes
 * through.
 */
package com.dorsario.lock.user.smartdoor;

import java.util.List;

import rx.functions.Action1;

final class MyGatewayListDataAction implements Action1 {
    private final MyGatewayListFragment gatewayListFragment;

    private MyGatewayListDataAction(MyGatewayListFragment gatewayListFragment) {
        this.gatewayListFragment = gatewayListFragment;
    }

    public static Action1 create(MyGatewayListFragment gatewayListFragment) {
        return new MyGatewayListDataAction(gatewayListFragment);
    }

    @Override
    public void call(Object object) {
        this.gatewayListFragment.onDevicesLoaded((List) object);
    }
}
