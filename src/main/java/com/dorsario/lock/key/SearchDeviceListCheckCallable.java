/*
 * TaskCallable that runs a SearchDeviceListFragment's isDeviceAllowed check on one BluetoothDevice
 * captured at creation and returns the outcome as the task result.
 */
package com.dorsario.lock.key;

import android.bluetooth.BluetoothDevice;

import com.dorsario.baselib.task.TaskCallable;

final class SearchDeviceListCheckCallable implements TaskCallable {
    private final SearchDeviceListFragment fragment;
    /**
     * Captured once, so each callable checks a single device.
     */
    private final BluetoothDevice device;

    private SearchDeviceListCheckCallable(SearchDeviceListFragment searchDeviceListFragment, BluetoothDevice bluetoothDevice) {
        this.fragment = searchDeviceListFragment;
        this.device = bluetoothDevice;
    }

    public static TaskCallable create(SearchDeviceListFragment searchDeviceListFragment, BluetoothDevice bluetoothDevice) {
        return new SearchDeviceListCheckCallable(searchDeviceListFragment, bluetoothDevice);
    }

    @Override
    public Object call() {
        // Returned as Object, so whatever consumes the task result must cast it to the expected
        // type.
        return this.fragment.isDeviceAllowed(this.device);
    }
}
