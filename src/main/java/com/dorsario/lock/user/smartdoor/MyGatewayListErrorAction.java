/*
 * RxJava error callback that casts each argument to Throwable and passes it to
 * MyGatewayListFragment.onLoadError. It is built through create, so each instance is tied to one
 * fragment.
 */
package com.dorsario.lock.user.smartdoor;

import rx.functions.Action1;

final class MyGatewayListErrorAction implements Action1 {
    private final MyGatewayListFragment gatewayListFragment;

    private MyGatewayListErrorAction(MyGatewayListFragment gatewayListFragment) {
        this.gatewayListFragment = gatewayListFragment;
    }

    public static Action1 create(MyGatewayListFragment gatewayListFragment) {
        return new MyGatewayListErrorAction(gatewayListFragment);
    }

    @Override
    public void call(Object object) {
        this.gatewayListFragment.onLoadError((Throwable) object);
    }
}
