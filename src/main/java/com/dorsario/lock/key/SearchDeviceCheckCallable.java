/*
 * TaskCallable that runs the fragment's isAcceptable check on one BluetoothDevice captured at
 * creation and returns the outcome as the task result.
 */
package com.dorsario.lock.key;

import android.bluetooth.BluetoothDevice;

import com.dorsario.baselib.task.TaskCallable;

final class SearchDeviceCheckCallable implements TaskCallable {
    private final SearchDeviceFragment fragment;
    /**
     * The device is fixed at build time, so each task checks exactly one device.
     */
    private final BluetoothDevice device;

    private SearchDeviceCheckCallable(SearchDeviceFragment searchDeviceFragment, BluetoothDevice bluetoothDevice) {
        this.fragment = searchDeviceFragment;
        this.device = bluetoothDevice;
    }

    public static TaskCallable create(SearchDeviceFragment searchDeviceFragment, BluetoothDevice bluetoothDevice) {
        return new SearchDeviceCheckCallable(searchDeviceFragment, bluetoothDevice);
    }

    @Override
    public Object call() {
        // The value is returned untyped as Object, so whatever consumes the task result must cast
        // it.
        return this.fragment.isAcceptable(this.device);
    }
}
