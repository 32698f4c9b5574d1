/*
 * Only the transport differs; connecting, writing and reply handling belong to GattConnector, and
 * the LE choice takes effect from Android M on.
 */
package com.dorsario.lock.library;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/** The GATT link of GattConnector, opened over LE (for locks the LE scanners found). */
public class BleConnector extends GattConnector {
    public BleConnector(Context context, LockConnector owner) {
        super(context, owner);
    }

    @Override
    protected int getTransport() {
        return BluetoothDevice.TRANSPORT_LE;
    }
}
