/*
 * Wraps a DeviceListFragment as a View.OnClickListener that callers build through create, so they
 * only ever see the interface type. Each click passes the clicked view straight to the fragment.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;

/**
 * Sends the title bar's add clicks to DeviceListFragment.onAddClick.
 */
final class DeviceListClickListener implements View.OnClickListener {

    private final DeviceListFragment deviceListFragment;

    private DeviceListClickListener(DeviceListFragment deviceListFragment) {
        this.deviceListFragment = deviceListFragment;
    }

    public static View.OnClickListener create(DeviceListFragment deviceListFragment) {
        return new DeviceListClickListener(deviceListFragment);
    }

    @Override
    public void onClick(View view) {
        this.deviceListFragment.onAddClick(view);
    }
}
