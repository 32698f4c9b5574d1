/*
 * Adapts an RxJava Action1 callback: create captures a fragment, a list position and a Bluetooth
 * device, and call passes each emitted value, cast to Boolean, with them to the fragment's
 * onDeviceChecked. A non-Boolean value throws ClassCastException.
 */
package com.dorsario.lock.key.keychain;

import android.bluetooth.BluetoothDevice;

import rx.functions.Action1;

final class DeviceConnectAction implements Action1
{
    private final SearchKeyChainListFragment fragment;
    private final int position;
    private final BluetoothDevice device;

    private DeviceConnectAction(SearchKeyChainListFragment fragment, int position, BluetoothDevice device)
    {
        this.fragment = fragment;
        this.position = position;
        this.device = device;
    }

    public static Action1 create(SearchKeyChainListFragment fragment, int position, BluetoothDevice device)
    {
        return new DeviceConnectAction(fragment, position, device);
    }

    @Override
    public void call(Object t)
    {
        fragment.onDeviceChecked(position, device, (Boolean) t);
    }
}
