/*
 * Adapts DeviceListFragment's error handler to RxJava's raw Action1 so it can be passed as a
 * subscriber callback. create is the only way to build one, and it ties each instance to one
 * fragment.
 */
package com.dorsario.lock.user.smartdoor;

import com.dorsario.lock.user.smartdoor.event.ErrorHolder;

import rx.functions.Action1;

/**
 * Each emission must be an ErrorHolder, which is passed to onErrorEvent.
 */
final class DeviceListLoadAction implements Action1 {

    private final DeviceListFragment deviceListFragment;

    private DeviceListLoadAction(DeviceListFragment deviceListFragment) {
        this.deviceListFragment = deviceListFragment;
    }

    public static Action1 create(DeviceListFragment deviceListFragment) {
        return new DeviceListLoadAction(deviceListFragment);
    }

    @Override
    public void call(Object object) {
        // A null emission passes the cast and reaches onErrorEvent as null; any other
        // non-ErrorHolder value throws ClassCastException here.
        this.deviceListFragment.onErrorEvent((ErrorHolder) object);
    }
}
