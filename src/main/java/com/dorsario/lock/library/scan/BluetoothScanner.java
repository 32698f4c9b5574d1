/*
 * Keeps one Bluetooth scan running and exposes its device pool to the rest of the library. The
 * constructor picks one Scanner implementation by SDK level, starts a watchdog thread and listens
 * for Bluetooth adapter state changes. The scanning flag records whether callers want a scan:
 * startScan sets it and wakes the watchdog, stopScan clears it, and the state receiver restarts a
 * scan only while it is set. Device queries pass straight to the chosen scanner.
 */
package com.dorsario.lock.library.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothScanner {

    private static BluetoothScanner instance;

    private Scanner scanner;

    private final Context mContext;

    private final GcThread gcThread;
    /**
     * Tracks what callers asked for, not the scanner's own state: it stays true between startScan
     * and stopScan even if discovery has stopped.
     */
    private final AtomicBoolean scanning = new AtomicBoolean(false);

    /**
     * The lock and condition let the watchdog block while no scan is wanted; startScan signals it.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();

    private BluetoothScanner(Context context) {
        this.mContext = context;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.scanner = new ClassicBluetoothScanner(mContext);// 4.3 以前使用传统蓝牙
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.scanner = new LollipopBleScanner(mContext);// 5.0 以上使用 scanner
            } else {
                this.scanner = new LegacyBleScanner(mContext);// 4.3 以上使用 BleScanner
            }
        }

        this.gcThread = new GcThread();
        this.gcThread.start();

        // Registered once on the application Context for the singleton's whole life; a wanted scan
        // is restarted each time the adapter reports STATE_ON.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(scanning.get()){
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if(state == BluetoothAdapter.STATE_ON){
                        startScan();
                    }
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public static BluetoothScanner getInstance(Context context) {
        if (instance == null) {
            synchronized (BluetoothScanner.class) {
                if (instance == null) {
                    // The application Context is kept, so the receiver and scanner are not tied to
                    // a short-lived component.
                    instance = new BluetoothScanner(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void startScan() {
        // The flag is set before signalling, so the watchdog's wait loop sees true and leaves.
        scanning.set(true);
        // Avoids starting a second scan while the scanner already reports one running.
        if (!isScanning()) {
            scanner.startScan();
        }
        lock.lock();
        try{
            condition.signal();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            lock.unlock();
        }
    }

    public boolean isBluetoothEnabled() {
        // False when the device has no Bluetooth adapter.
        return scanner.getAdapter() == null ? false : scanner.getAdapter().isEnabled();
    }

    public void stopScan() {
        scanning.set(false);
        scanner.stopScan();
        Runtime.getRuntime().gc();
    }

    public boolean isDeviceSupported(String deviceName) {
        return scanner.isDeviceSupported(deviceName);
    }

    public boolean isScanning() {
        return scanner.isScanning();
    }

    /** Devices of the current scan pool, for LockConnector to find the lock it waits for. */
    public List<ScanDevice> getScanDevices() {
        return getDevices();
    }

    /** Whether the scan saw this address as an LE device. */
    public boolean isLowEnergy(String address) {
        return scanner.isLeDevice(address);
    }

    /** A lock was reached: keep it in the pool so a new request finds it without a new sighting. */
    public void onConnected(String address) {
        scanner.touchDevice(address);
    }

    public List<ScanDevice> getDevices() {
        // Returns a new list, so callers can change it without touching the scanner's own
        // collection.
        return new ArrayList<>(scanner.getDevices());
    }

    public void removeDevice(String deviceName) {
        scanner.removeDevice(deviceName);
    }

    public void touchDevice(String address) {
        scanner.touchDevice(address);
    }

    public int getDeviceRssi(String address) {
        return scanner.getDeviceRssi(address);
    }

    public BluetoothAdapter getAdapter() {
        return scanner.getAdapter();
    }

    /**
     * Watchdog: while a scan is wanted, it restarts the scan if getLastScanTime is more than 10000
     * ms old, then sleeps 10 seconds. For example, a last scan time of t checked at t + 10001 ms
     * runs stopScan then startScan, which sets the flag back to true.
     */
    private class GcThread extends Thread {

        @Override
        public void run() {
            while (true) {
                if (scanning.get()) {
                    long current = System.currentTimeMillis();
                    if (current - scanner.getLastScanTime() > 10000L) {// 长时间无扫描回调时重启扫描
                        stopScan();
                        startScan();
                    }
                }

                Runtime.getRuntime().gc();
                Log.i("BluetoothScanner", "GCThread run");
                try {
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Looping on the flag rather than awaiting once guards against spurious wakeups,
                // and a signal sent before await is not needed because the flag is read first.
                while (!scanning.get()) {
                    lock.lock();
                    try {
                        condition.await();
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        lock.unlock();
                    }
                }
            }
        }
    }
}
