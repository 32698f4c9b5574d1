/*
 * Scans with classic Bluetooth discovery and fills DeviceScanner's shared device pool from
 * ACTION_FOUND broadcasts. startScan lets the parent evict stale entries and reset the timestamp,
 * then registers a new receiver and starts discovery. stopScan unregisters the receiver and
 * cancels discovery. Each sighting refreshes the timestamp that BluetoothScanner's watchdog
 * checks. New devices whose names pass the ignore filter are added and reported through
 * DeviceFoundNotifier.
 */
package com.dorsario.lock.library.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dorsario.lock.library.DeviceFoundNotifier;
import com.dorsario.lock.library.util.Utils;

class ClassicBluetoothScanner extends DeviceScanner {

    private final Context mContext;
    private final BluetoothAdapter adapter;

    private DeviceFoundReceiver receiver;


    public ClassicBluetoothScanner(Context context) {
        // Null on hardware without Bluetooth; discovery calls are then skipped.
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.mContext = context;
    }

    @Override
    public void startScan() {
        super.startScan();
        receiver = new DeviceFoundReceiver();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mContext.registerReceiver(receiver, filter);
        if (adapter != null) {
            adapter.startDiscovery();
            Log.i("BluetoothScanner", "startScan true");
        } else {
            Log.i("BluetoothScanner", "startScan false");
        }
    }

    @Override
    public void stopScan() {
        // Unregisters only while a receiver is set, so a second stopScan does not unregister
        // twice.
        if (adapter != null) {
            if (receiver != null) {
                mContext.unregisterReceiver(receiver);
                receiver = null;
                adapter.cancelDiscovery();
                Log.i("BluetoothScanner", "stopScan success");
            }
        }
    }

    @Override
    public boolean isScanning() {
        return adapter != null && adapter.isDiscovering();
    }

    @Override
    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean isDeviceSupported(String deviceName) {
        return Utils.isInBleNameList(mContext, deviceName);
    }

    /** Classic discovery can tell an LE lock only by its address being in the BLE name list. */
    @Override
    public boolean isLeDevice(String macAddress) {
        // Passes the address to the name-list check; since this class overrides isDeviceSupported,
        // the call does not loop back into DeviceScanner.isDeviceSupported, which calls
        // isLeDevice.
        return isDeviceSupported(macAddress);
    }

    class DeviceFoundReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Short.MIN_VALUE when the broadcast has no RSSI, and that value is still stored
                // as a reading.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

                String address = device.getAddress();
                // Every sighting refreshes the scanner timestamp, so steady discovery keeps the
                // watchdog from restarting the scan.
                timestamp = System.currentTimeMillis();

                // Known addresses get a new reading, timestamp and device object even if their
                // name would now be ignored.
                if (devices.containsKey(address)) {// 该设备已经扫描到过
                    ScanDevice scanDevice = devices.get(address);
                    scanDevice.setRssi(rssi);
                    scanDevice.setTimestamp(timestamp);
                    scanDevice.device = device;
                } else {
                    // A new device is added only if its name has at least 11 characters and its
                    // second character is not 'V'.
                    if (!isIgnoredName(device.getName())) {
                        ScanDevice scanDevice = new ScanDevice(device.getName(), address, rssi, timestamp);
                        scanDevice.device = device;
                        devices.put(address, scanDevice);

                        Log.i("BluetoothScanner", "[Api14] "+device.getName() +" --  "+  device.toString());

                        DeviceFoundNotifier.notifyFound(mContext, address, isDeviceSupported(address));
                    }
                }
            }
        }
    }
}
