package com.dorsario.lock.key;

import android.bluetooth.BluetoothDevice;

import com.dorsario.baselib.task.TaskCallable;


/**
 * Task that captures one BluetoothDevice, so each load reads info for the device chosen when the
 * task was created. It returns whatever checkDevice returns, without checking it.
 */
final class NearbyBaseDeviceLoadAction implements TaskCallable {
    private final KeyNearbyBaseFragment fragment;

    private final BluetoothDevice device;

    private NearbyBaseDeviceLoadAction(final KeyNearbyBaseFragment fragment,
                                       final BluetoothDevice device) {
        this.fragment = fragment;
        this.device = device;
    }

    public static TaskCallable create(final KeyNearbyBaseFragment fragment,
                                      final BluetoothDevice device) {
        return new NearbyBaseDeviceLoadAction(fragment, device);
    }

    @Override
    public Object call() {
        return fragment.checkDevice(device);
    }
}
