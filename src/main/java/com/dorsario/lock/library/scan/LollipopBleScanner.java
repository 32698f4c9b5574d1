/*
 * Runs a Bluetooth Low Energy scan through the API-21 BluetoothLeScanner and tracks devices it
 * sees in the inherited scannedDevices map, using the same record-and-notify rules as the API-18
 * scanner in this package. startScan builds one callback, starts an unfiltered low-latency scan
 * with it, and keeps it in scanCallback. stopScan passes that object back to stop the scan and
 * then clears it, and isScanning reads the same field. Results arrive one at a time in
 * onScanResult, where a new address is stored and announced only if its name passes isIgnoredName.
 */
package com.dorsario.lock.library.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import com.dorsario.lock.library.DeviceFoundNotifier;

import java.util.List;

@TargetApi(21)
public class LollipopBleScanner extends DeviceScanner {
    private final BluetoothAdapter bluetoothAdapter;
    private ScanCallback scanCallback;
    private Context mContext;

    public LollipopBleScanner(Context ctx) {
        BluetoothManager bluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        this.mContext = ctx;
    }


    @Override
    public void startScan() {
        super.startScan();
        // getBluetoothLeScanner returns null while Bluetooth is off, so in that case no callback
        // is created and no scan starts.
        if(bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null) {
            scanCallback = new LollipopScanCallback();
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // A null filter list reports every advertisement; low latency trades battery for the
            // fastest delivery of results.
            bluetoothAdapter.getBluetoothLeScanner().startScan(null, scanSettings, scanCallback);
            // This logs true once the start call is made; the system reports a rejected start
            // later, through onScanFailed.
            String countStr = "startLeScan: " + true;
            Log.i("BluetoothScanner", countStr);
        }else {
            String countStr = "startLeScan: " + false;
            Log.i("BluetoothScanner", countStr);
        }
    }

    @Override
    public void stopScan() {

        if(bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null && scanCallback != null) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            // Clearing the field makes isScanning return false and makes further stopScan calls do
            // nothing.
            scanCallback = null;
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
        // Only the held callback decides the answer; the adapter's discovery state is logged, not
        // returned.
        return (scanCallback != null);
    }

    @Override
    public boolean isLeDevice(String macAddress) {
        boolean isLeDevice = false;
        if(scannedDevices.containsKey(macAddress)) {
            ScanDevice device = scannedDevices.get(macAddress);
            int type  = device.device.getType();
            String typeStr = "device type is " + deviceTypeName(type);
            Log.i("BluetoothScanner", typeStr);
            // Dual-mode and classic devices, and addresses not yet recorded, all give false.
            if(BluetoothDevice.DEVICE_TYPE_LE == type) {
                isLeDevice = true;
            }
        }
        return isLeDevice;
    }

    @Override
    public BluetoothAdapter getAdapter() {
            return bluetoothAdapter;
    }

    private class LollipopScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String address = device.getAddress();
            ScanDevice scanDevice = null;
            timestamp = System.currentTimeMillis();
            int rssi = result.getRssi();
            // An existing entry gets the latest RSSI, time and device object on every result and
            // is not announced again.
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
                    String deviceInfo = "[Api21] " + device.getName() + " --  " + device.toString();
                    Log.i("BluetoothScanner", deviceInfo);
                    // The entry is already in the map at this point, so isLeDevice can read its
                    // type.
                    DeviceFoundNotifier.onDeviceFound(mContext, address, isLeDevice(address));

                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {

        }

        @Override
        public void onScanFailed(int errorCode) {
            String info = "onScanFailed: " + errorCode;
            Log.i("BluetoothScanner", info);
        }
    }
}
