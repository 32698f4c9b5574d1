/*
 * Process-wide singleton over the BluetoothAdapter's startLeScan and stopLeScan. It registers one
 * fixed LeScanCallback that forwards to whichever listener is current. startScan and stopScan are
 * synchronized and swap that listener. A later startScan silently replaces the earlier listener,
 * which then stops getting results.
 */
package com.dorsario.lock.key;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Bluetooth LE scanning for one listener at a time: each advertisement seen is passed on with its
 * signal strength and raw scan record until stopScan.
 */
public class BleScanner {

    /** Told of every advertisement seen while scanning. */
    public interface ScanListener {
        void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    private static BleScanner instance;

    private final BluetoothAdapter adapter;
    private ScanListener listener;

    /**
     * The listener is read once into a local, because stopScan may clear the field between the
     * null check and the call.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = (device, rssi, scanRecord) -> {
        ScanListener current = listener;
        if (current != null) {
            current.onLeScan(device, rssi, scanRecord);
        }
    };

    private BleScanner(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter can still be null on a device without Bluetooth, which is why every method
        // checks it.
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    public static synchronized BleScanner getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton never holds on to an
            // activity.
            instance = new BleScanner(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts scanning for listener; a scan already running for another listener is stopped first.
     * Returns false when Bluetooth is off or missing.
     */
    public synchronized boolean startScan(ScanListener listener) {
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        if (this.listener != null) {
            adapter.stopLeScan(leScanCallback);
        }
        this.listener = listener;
        // The same callback object is always passed, which is what lets stopLeScan find and stop
        // this scan.
        return adapter.startLeScan(leScanCallback);
    }

    public synchronized void stopScan() {
        if (adapter != null && listener != null) {
            adapter.stopLeScan(leScanCallback);
        }
        // Cleared in every case, so calling stopScan twice, or before any start, does nothing
        // further.
        listener = null;
    }
}
