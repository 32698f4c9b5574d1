/*
 * Wraps one BluetoothDevice and a SearchKeyChainListFragment as a TaskCallable whose call returns
 * whatever the fragment's filterDevice gives for that device, so the check can be passed to code
 * that accepts a TaskCallable.
 */
package com.dorsario.lock.key.keychain;

import android.bluetooth.BluetoothDevice;

import com.dorsario.baselib.task.TaskCallable;

final class SearchDeviceCallable implements TaskCallable {
    private final SearchKeyChainListFragment fragment;
    private final BluetoothDevice device;

    private SearchDeviceCallable(SearchKeyChainListFragment fragment, BluetoothDevice device) {
        this.fragment = fragment;
        this.device = device;
    }

    public static TaskCallable create(SearchKeyChainListFragment fragment, BluetoothDevice device) {
        return new SearchDeviceCallable(fragment, device);
    }

    @Override
    public Object call() {
        return fragment.filterDevice(device);
    }
}
