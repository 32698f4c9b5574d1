/*
 * Operations BluetoothScanner needs from a scan backend: start and stop, a pool of seen devices
 * keyed by address, and the time of the latest scan activity.
 */
package com.dorsario.lock.library.scan;

import android.bluetooth.BluetoothAdapter;

import java.util.Collection;

public interface Scanner {

    void startScan();
    void stopScan();

    boolean isScanning();

    Collection<ScanDevice> getDevices();
    void removeDevice(String address);
    void touchDevice(String address);
    int getDeviceRssi(String address);

    long getLastScanTime();

    BluetoothAdapter getAdapter();
    boolean isDeviceSupported(String deviceName);

    /** Whether the lock at this address talks Bluetooth LE. */
    boolean isLeDevice(String macAddress);
}
