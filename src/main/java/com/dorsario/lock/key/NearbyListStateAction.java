/*
 * Rx callback that fixes a position and a BluetoothDevice when it is created. It then calls the
 * fragment's addFoundDevice with them and the emission cast to Boolean. Any other emission type
 * throws ClassCastException.
 */
package com.dorsario.lock.key;

import android.bluetooth.BluetoothDevice;


import rx.functions.Action1;

final class NearbyListStateAction implements Action1 {
    private final KeyNearbyListFragment fragment;

    private final int position;

    private final BluetoothDevice device;

    private NearbyListStateAction(final KeyNearbyListFragment fragment, final int position,
                                  final BluetoothDevice device) {
        this.fragment = fragment;
        this.position = position;
        this.device = device;
    }

    public static Action1 create(final KeyNearbyListFragment fragment, final int position,
                           final BluetoothDevice device) {
        return new NearbyListStateAction(fragment, position, device);
    }

    @Override
    public void call(Object o) {
        fragment.addFoundDevice(position, device, (Boolean) o);
    }
}
