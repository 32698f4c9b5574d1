/*
 * Rx callback that fixes a list position and a BluetoothDevice when it is created. It then passes
 * them, together with the emitted value cast to Boolean, to the fragment's addDevice. Any emission
 * that is not a Boolean throws ClassCastException.
 */
package com.dorsario.lock.key;

import android.bluetooth.BluetoothDevice;


import rx.functions.Action1;

final class NearbyBaseStateAction implements Action1 {
    private final KeyNearbyBaseFragment fragment;

    private final int position;

    private final BluetoothDevice device;

    private NearbyBaseStateAction(final KeyNearbyBaseFragment fragment, final int position,
                                  final BluetoothDevice device) {
        this.fragment = fragment;
        this.position = position;
        this.device = device;
    }

    public static Action1 create(final KeyNearbyBaseFragment fragment, final int position,
                           final BluetoothDevice device) {
        return new NearbyBaseStateAction(fragment, position, device);
    }

    @Override
    public void call(Object o) {
        fragment.addDevice(position, device, (Boolean) o);
    }
}
