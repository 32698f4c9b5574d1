package com.dorsario.lock.key;

import android.bluetooth.BluetoothDevice;

import rx.functions.Action1;

/**
 * Rx callback that passes the check outcome to the fragment's addDevice, together with the
 * list index and device captured when it was built.
 */
final class SearchDeviceBooleanAction implements Action1 {
    private final SearchDeviceFragment fragment;
    private final int index;
    private final BluetoothDevice device;

    private SearchDeviceBooleanAction(SearchDeviceFragment searchDeviceFragment, int i, BluetoothDevice bluetoothDevice) {
        this.fragment = searchDeviceFragment;
        this.index = i;
        this.device = bluetoothDevice;
    }

    public static Action1 create(SearchDeviceFragment searchDeviceFragment, int i, BluetoothDevice bluetoothDevice) {
        return new SearchDeviceBooleanAction(searchDeviceFragment, i, bluetoothDevice);
    }

    @Override
    public void call(Object obj) {
        // Unboxing a null Boolean inside the handler would throw; the cast itself accepts null.
        this.fragment.addDevice(this.index, this.device, (Boolean) obj);
    }
}
