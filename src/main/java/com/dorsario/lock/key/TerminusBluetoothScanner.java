/*
 * Scans for nearby Bluetooth devices for the whole process through one lazily created instance
 * bound to the application context. At construction it picks a path: BleScanner when the device
 * runs API 18 or later and has the LE feature, otherwise classic discovery, whose results arrive
 * through a broadcast receiver registered on that context. startScanWithTimeout turns the adapter
 * on if needed, keeps the callback in a field shared by both paths and, on the BLE path only,
 * posts message 1 so handleMessage calls stopScan when the timeout elapses. The receiver forwards
 * found devices and restarts a stopped scan after adapter state changes or an ACL disconnect.
 */
package com.dorsario.lock.key;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;

import com.dorsario.baselib.util.AppContextHolder;
import com.dorsario.baselib.handler.MessageHandler;

import rx.Subscription;

public class TerminusBluetoothScanner implements MessageHandler.MessageCallback {

    private Context mContext;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Holds the callback from the last start that got past the adapter checks. It is not cleared
     * by stopScan, so the receiver's restarts reuse it.
     */
    private ScanCallback scanCallback;

    /**
     * Set to true when a scan starts; cleared by stopScan, by ACTION_DISCOVERY_FINISHED, or when
     * startDiscovery fails.
     */
    private boolean scanning = false;

    private BleScanner bleScanner;

    private Subscription timeoutSubscription;

    /**
     * Calls back handleMessage on this object; message 1 is the BLE scan timeout.
     */
    private final MessageHandler handler;

    private TerminusBluetoothScanner(Context context) {
        // Only the application context is kept, so the singleton never holds on to an Activity.
        mContext = context.getApplicationContext();
        handler = new MessageHandler(this);
        init();
    }

    private static TerminusBluetoothScanner instance;

    public static TerminusBluetoothScanner getInstance() {
        if (instance == null) {
            instance = new TerminusBluetoothScanner(AppContextHolder.getAppContext());
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void init() {
        // The same isBleSupported test decides the path in startScanWithTimeout and stopScan, so
        // all three always agree. The receiver is registered only on the classic path.
        if (!isBleSupported()) {//不支持BLE
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            IntentFilter intentFilter = new IntentFilter();
            //蓝牙设备返回
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            //扫描结束
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            //蓝牙状态改变
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            //蓝牙断开
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            mContext.registerReceiver(discoveryReceiver, intentFilter);

        } else {
            bluetoothAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE))
                    .getAdapter();
            bleScanner = BleScanner.getInstance(mContext);
        }

    }

    /**
     * Start scan for 2 minutes.
     */
    public void startScan(ScanCallback scanCallback) {
        // The two-minute value only matters on the BLE path, because classic discovery schedules
        // no timer.
        startScanWithTimeout(scanCallback, 120000L);
    }

    /**
     * Start scan with the timeout specified.
     */
    public void startScanWithTimeout(ScanCallback scanCallback, long timeoutMillis) {

        // NULL bluetooth adapter.
        if (null == bluetoothAdapter) {
            if (null != scanCallback) {
                scanCallback.onScanFailed(ScanFailType.BLUETOOTH_DISENABLE);
            }
            return;
        }

        // Try enable bluetooth
        boolean enableRet = false;
        // enable() only begins turning the adapter on, so isEnabled may still be false when it
        // returns true. Example: adapter off and enable() returns true, so the scan goes ahead;
        // enable() returns false, so onScanFailed(BLUETOOTH_DISENABLE) is called and nothing is
        // stored.
        if (!bluetoothAdapter.isEnabled()) {
            enableRet = bluetoothAdapter.enable();
        }

        // Checking bluetooth state.
        if (!bluetoothAdapter.isEnabled() && !enableRet) {
            if (null != scanCallback) {
                scanCallback.onScanFailed(ScanFailType.BLUETOOTH_DISENABLE);
            }
            return;
        }

        this.scanCallback = scanCallback;

        // Set before starting, so a receiver event that arrives during the start sees a scan in
        // progress and does not restart one.
        scanning = true;

        if (isBleSupported()) {
            bleScanner.startScan(leScanCallback);
            if (timeoutSubscription != null && timeoutSubscription.isUnsubscribed()) {
                timeoutSubscription.unsubscribe();
            }

            // Cancels the timer from any earlier start, so a restart gets the full timeout.
            // Example: start at 0 s with 120 s, restart at 100 s, and the scan stops at 220 s
            // rather than 120 s.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, timeoutMillis);
        } else {
            // Classic discovery gets no timer here. It ends when ACTION_DISCOVERY_FINISHED
            // arrives.
            // If discovery cannot start yet (adapter still turning on), the STATE_ON broadcast
            // restarts it with the kept callback.
            if (!bluetoothAdapter.startDiscovery()) {
                scanning = false;
                return;
            }
        }

        // onScanStarted is reached only when the start succeeded; every failure branch above
        // returns first.
        if (this.scanCallback != null) {
            this.scanCallback.onScanStarted();
        }
    }

    public void stopScan() {
        // The guard makes repeated calls harmless and fires onScanStopped at most once per scan;
        // it also prevents a second stop after ACTION_DISCOVERY_FINISHED has already cleared the
        // flag.
        if (scanning) {
            scanning = false;
            if (isBleSupported()) {
                bleScanner.stopScan();
            } else {
                bluetoothAdapter.cancelDiscovery();
            }
            if (scanCallback != null) {
                scanCallback.onScanStopped();
            }
            if (timeoutSubscription != null && timeoutSubscription.isUnsubscribed()) {
                timeoutSubscription.unsubscribe();
            }
        }
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public boolean isBluetoothEnabled() {
        // A device without an adapter is reported as disabled.
        return bluetoothAdapter == null ? false : bluetoothAdapter.isEnabled();
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Both conditions are required: API 18 (JELLY_BEAN_MR2) or later and the FEATURE_BLUETOOTH_LE
     * system feature.
     */
    public boolean isBleSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
    }


    public interface ScanCallback {

        void onScanFailed(ScanFailType failtype);

        void onScanStopped();

        void onScanStarted();

        void onDeviceFound(BluetoothDevice device, int rssi);

    }

    /**
     * The only failure type; it is reported both when there is no adapter and when the adapter
     * cannot be enabled.
     */
    public enum ScanFailType {
        BLUETOOTH_DISENABLE,
    }

    /**
     * Only the device and RSSI are forwarded; the raw scan record is dropped.
     */
    private BleScanner.ScanListener leScanCallback = new BleScanner.ScanListener() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (scanCallback != null) {
                scanCallback.onDeviceFound(device, rssi);
            }
        }
    };

    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //发现新设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The platform delivers EXTRA_RSSI as a short, which is widened to int for
                // onDeviceFound.
                short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
                if (scanCallback != null) {
                    scanCallback.onDeviceFound(device, rssi);
                }

                //搜索结束
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (scanCallback != null) {
                    scanCallback.onScanStopped();
                }
                // The flag is cleared after the callback returns, so isScanning() still reports
                // true while onScanStopped runs.
                scanning = false;

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // Both STATE_OFF and STATE_ON restart a stopped scan that has a kept callback. On
                // STATE_OFF, startScan tries enable() again; on STATE_ON, discovery can begin
                // because the adapter is ready.
                switch (blueState) {
                    case BluetoothAdapter.STATE_OFF:
                        if (scanCallback != null && !isScanning()) {
                            startScan(scanCallback);
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (scanCallback != null && !isScanning()) {
                            startScan(scanCallback);
                        }
                        break;
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // After an ACL disconnect, a stopped scan with a kept callback is restarted in the
                // same way.
                if (scanCallback != null && !isScanning()) {
                    startScan(scanCallback);
                }
            }
        }
    };

    @Override
    public void handleMessage(Message message) {
        // Message 1 is the only message sent, so any message delivered here ends the current scan.
        stopScan();

    }
}
