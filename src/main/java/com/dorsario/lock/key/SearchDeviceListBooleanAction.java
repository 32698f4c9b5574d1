package com.dorsario.lock.key;

import android.bluetooth.BluetoothDevice;

import rx.functions.Action1;

/**
 * Rx callback that passes the check outcome to the list fragment's addDeviceToList, together with
 * the index and device captured when it was built.
 */
final class SearchDeviceListBooleanAction implements Action1 {
    private final SearchDeviceListFragment fragment;
    private final int index;
    private final BluetoothDevice device;

    private SearchDeviceListBooleanAction(SearchDeviceListFragment searchDeviceListFragment, int i, BluetoothDevice bluetoothDevice) {
        this.fragment = searchDeviceListFragment;
        this.index = i;
        this.device = bluetoothDevice;
    }

    public static Action1 create(SearchDeviceListFragment searchDeviceListFragment, int i, BluetoothDevice bluetoothDevice) {
        return new SearchDeviceListBooleanAction(searchDeviceListFragment, i, bluetoothDevice);
    }

    @Override
    public void call(Object obj) {
        // Unboxing a null Boolean inside the handler would throw; the cast itself accepts null.
        this.fragment.addDeviceToList(this.index, this.device, (Boolean) obj);
    }
}
