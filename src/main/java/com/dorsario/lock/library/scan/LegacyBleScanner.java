/*
 * Runs a Bluetooth Low Energy scan through the API-18 adapter method startLeScan and keeps a
 * per-address record of what it sees in the scannedDevices map inherited from DeviceScanner.
 * startScan creates a fresh callback and hands it to the adapter. stopLeScan must later receive
 * that same object, and whether it is held is what isScanning reports. Each result either
 * refreshes an existing entry or, if the name passes isIgnoredName, adds one and notifies
 * DeviceFoundNotifier once for that address.
 */
package com.dorsario.lock.library.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.dorsario.lock.library.DeviceFoundNotifier;

@TargetApi(18)
class LegacyBleScanner extends DeviceScanner {
    /**
     * Fetched once from the system BluetoothManager; it can be null on hardware without Bluetooth,
     * so every use checks it first.
     */
    private final BluetoothAdapter bluetoothAdapter;
    private LegacyScanCallback leScanCallback;
    private Context mContext;

    public LegacyBleScanner(Context ctx) {
       this.mContext=ctx;
        BluetoothManager bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public void startScan() {
        super.startScan();
        // A new callback for each start; stopScan needs this exact instance to stop the scan.
        leScanCallback = new LegacyScanCallback();
        boolean startResult = (bluetoothAdapter == null) ? false : bluetoothAdapter.startLeScan(leScanCallback);
        String countStr = "startLeScan: " + startResult;
        Log.i("BluetoothScanner", countStr);
    }

    @Override
    synchronized public void stopScan() {
         // Once the callback has been cleared, repeated calls do nothing.
         if(leScanCallback != null && bluetoothAdapter != null) {
             bluetoothAdapter.stopLeScan(leScanCallback);
             leScanCallback = null;
             Log.i("BluetoothScanner", "stopScan success");
         }

    }

    @Override
    public boolean isScanning() {
        if(bluetoothAdapter != null) {
            boolean isdis = bluetoothAdapter.isDiscovering();
            if(isdis) {
                Log.d("BluetoothScanner", "mBluetoothAdapter.isDiscovering");
            }
        }
        // The answer depends only on whether a callback is held; the classic discovery check above
        // only logs.
        return (leScanCallback != null);
    }

    @Override
    public boolean isLeDevice(String macAddress) {
        boolean isLeDevice = false;
        if(scannedDevices.containsKey(macAddress)) {
            ScanDevice device = scannedDevices.get(macAddress);
            int type  = device.device.getType();
            String typeStr = "device type is " + deviceTypeName(type);
            Log.i("BluetoothScanner", typeStr);
            // Only the LE-only type counts, so a dual-mode device returns false, as does an
            // address never recorded.
            if(BluetoothDevice.DEVICE_TYPE_LE == type) {
                isLeDevice = true;
            }
        }
        return isLeDevice;
    }

    private class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String address = device.getAddress();
            ScanDevice scanDevice = null;
            timestamp = System.currentTimeMillis();
            // Known addresses are refreshed on every advertisement, whatever their name, and are
            // never announced a second time.
            if(scannedDevices.containsKey(address)) {
                scanDevice = scannedDevices.get(address);
                scanDevice.setRssi(rssi);
                scanDevice.timestamp = timestamp;
                scanDevice.device = device;

            }else {
                // new devices are only recorded when their name is not filtered out
                if(!isIgnoredName(device.getName())) {
                    scanDevice = new ScanDevice(device.getName(), address, rssi, timestamp);
                    scanDevice.device = device;
                    scannedDevices.put(address, scanDevice);
                    String deviceInfo = "[Api18] " + device.getName() + " --  " + device.toString();
                    Log.i("BluetoothScanner", deviceInfo);
                    // This runs after the put, so isLeDevice finds the new entry and can read its
                    // type.
                    DeviceFoundNotifier.onDeviceFound(mContext, address, isLeDevice(address));
                }
            }
        }
    }



    @Override
    public BluetoothAdapter getAdapter() {
      return bluetoothAdapter;
    }
}
