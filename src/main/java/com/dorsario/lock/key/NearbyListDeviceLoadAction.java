package com.dorsario.lock.key;

import android.bluetooth.BluetoothDevice;

import com.dorsario.baselib.task.TaskCallable;


/**
 * Task that captures one BluetoothDevice, so each load reads info for the device chosen when the
 * task was created. It asks checkDevicePaired.
 */
final class NearbyListDeviceLoadAction implements TaskCallable {
    private final KeyNearbyListFragment fragment;

    private final BluetoothDevice device;

    private NearbyListDeviceLoadAction(final KeyNearbyListFragment fragment,
                                       final BluetoothDevice device) {
        this.fragment = fragment;
        this.device = device;
    }

    public static TaskCallable create(final KeyNearbyListFragment fragment,
                                      final BluetoothDevice device) {
        return new NearbyListDeviceLoadAction(fragment, device);
    }

    @Override
    public Object call() {
        return fragment.checkDevicePaired(device);
    }
}
