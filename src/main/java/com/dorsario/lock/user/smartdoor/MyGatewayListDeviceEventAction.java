/*
 * Adapts MyGatewayListFragment.onDeviceEvent to an RxJava Action1, built only through create.
 * ErrorHolder, the type it expects, is what SmartDoorDetailsFragment posts on the event bus after
 * renaming or unbinding a door.
 */
package com.dorsario.lock.user.smartdoor;

import com.dorsario.lock.user.smartdoor.event.ErrorHolder;

import rx.functions.Action1;

/**
 * Passes each posted device event to onDeviceEvent, which refreshes the list when it carries no
 * error. Each value must be an ErrorHolder, or the cast throws.
 */
final class MyGatewayListDeviceEventAction implements Action1 {
    private final MyGatewayListFragment gatewayListFragment;

    private MyGatewayListDeviceEventAction(MyGatewayListFragment gatewayListFragment) {
        this.gatewayListFragment = gatewayListFragment;
    }

    public static Action1 create(MyGatewayListFragment gatewayListFragment) {
        return new MyGatewayListDeviceEventAction(gatewayListFragment);
    }

    @Override
    public void call(Object object) {
        this.gatewayListFragment.onDeviceEvent((ErrorHolder) object);
    }
}
