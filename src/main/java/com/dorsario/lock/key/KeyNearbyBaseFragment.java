/*
 * Scans for nearby Bluetooth locks and opens KeyNearbyFoundFragment for the first listed device.
 * onViewCreated gets the shared scanner, starts scanning, asks to enable location and finishes the
 * activity on a ConfirmResult event. Each address is handled once; isValidDevice runs through
 * runAsync. A device joins the sorted devices list only if it is valid and LockKeyDatabase holds
 * no key for it. Each addition posts a message whose handler waits until four seconds after the
 * scan began, then launches with devices.get(0). While paused, found devices are ignored and
 * nothing is launched.
 */
package com.dorsario.lock.key;

import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.baselib.location.LocationHelper;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.key.results.ConfirmResult;
import com.dorsario.lock.library.util.Utils;
import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

/**
 * 蓝牙钥匙基类
 */
public class KeyNearbyBaseFragment extends BaseFragment implements MessageHandler.MessageCallback {
    public static final String TAG = KeyNearbyBaseFragment.class.getSimpleName();
    /**
     * Set in onPause and cleared in onResume; while true, found devices are ignored and no launch
     * happens.
     */
    protected boolean paused = false;
    protected MessageHandler handler = new MessageHandler(this);
    /**
     * Every address seen, valid or not, so each device is checked only once, even after it fails
     * the check.
     */
    protected Map<String, BluetoothDevice> foundDevices = new HashMap<>();
    /**
     * Devices with no stored key, kept sorted by DeviceBean's own ordering; the first entry is the
     * one launched.
     */
    protected ArrayList<DeviceBean> devices = new ArrayList<DeviceBean>();
    protected TerminusBluetoothScanner scanner;
    private Subscription scanSubscription;
    /**
     * Time in ms of the last startSearch; notifyNearestFound measures the four-second wait from
     * here.
     */
    protected long scanStartTime;

    //==============================================================================================
    // Life circle
    //==============================================================================================


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The scanner must be set before startSearch, which calls it directly.
        this.scanner = TerminusBluetoothScanner.getInstance();
        onInitView(view);

        startSearch();
        checkGpsEnabled();

        // A ConfirmResult posted anywhere on the bus closes this screen; the subscription is
        // released in onDestroy.
        scanSubscription = EventBusHelper.getInstance()
                .toObservable(ConfirmResult.class)
                .subscribe(this::onConfirmResult);
    }

    void onConfirmResult(ConfirmResult result) {
        getActivity().finish();
    }
    //==============================================================================================
    // Init View
    //==============================================================================================

    protected void onInitView(View view) {

    }


    //==============================================================================================
    // Scan methods
    //==============================================================================================
    /**
     * 开始搜索蓝牙
     */
    protected void startSearch() {
        // A scan already running keeps its callback and start time; calling again does not restart
        // it.
        if (scanner != null && scanner.isScanning()) {
            Log.i(TAG, "seaching is ongoing, return");
            return;
        }
        scanStartTime = System.currentTimeMillis();
        scanner.startScan(scanCallback);
    }

    /**
     * 终止搜索蓝牙
     */
    protected void stopSearch() {
        if (scanner != null && scanner.isScanning()) {
            scanner.stopScan();
        }
    }

    /**
     * 开始发现设备之前，判断是否为合法设备
     * 子类可重载此方法，定制合法性判定方法
     */
    protected boolean isValidDevice(BluetoothDevice device) {
        // Subclasses can override this. The default needs a plain name of at least 16 characters,
        // so a 15-character name fails.
        return Utils.isPlainName(device.getName()) && device.getName().length() >= 16;
    }

    //==============================================================================================
    // Scan callback
    //==============================================================================================
    private TerminusBluetoothScanner.ScanCallback scanCallback = new TerminusBluetoothScanner.ScanCallback() {
        @Override
        public void onScanStarted() {

        }

        @Override
        public void onScanStopped() {
            // Stops only if the scanner still reports scanning after its stop callback.
            if (scanner != null && scanner.isScanning()) {
                stopSearch();
            }
        }

        @Override
        public void onScanFailed(TerminusBluetoothScanner.ScanFailType scanFailType) {

        }

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi) {
            if (device != null) {
                KeyNearbyBaseFragment.this.onDeviceFound(device, rssi);
            }
        }
    };

    protected void onDeviceFound(BluetoothDevice device, int rssi) {
        // Repeat sightings of the same address return here, so a changing RSSI never updates a
        // device already handled.
        if (paused || foundDevices.containsKey(device.getAddress())) {
            return;
        }
        foundDevices.put(device.getAddress(), device);

        // The result of the validity check arrives as exist; errors from the check are discarded.
        runAsync(() -> checkDevice(device),
                exist -> addDevice(rssi, device, exist),
                KeyNearbyBaseFragment::ignoreError);

    }

    Boolean checkDevice(BluetoothDevice device) {
        return isValidDevice(device);
    }

    void addDevice(int rssi, BluetoothDevice device, Boolean exist) {
        if (exist) {
            // rssi is stored as a positive distance, so -62 becomes 62.
            int distance = Math.abs(rssi);
            KeyBean keyBean = LockKeyDatabase.getInstance().findTerminusKeyByMac(device.getAddress());
            DeviceBean deviceBean = null;
            // Devices that already have a key are dropped, so the third argument is false for
            // every added device.
            if (keyBean == null) {
                //没拥有钥匙
                deviceBean = new DeviceBean(device, distance, keyBean != null);
                devices.add(deviceBean);
                Collections.sort(devices);
                // Each addition posts a check, so once four seconds have passed every addition
                // made while not paused launches the found page again with the current first
                // device.
                handler.sendEmptyMessage(MSG_NEAREST_FOUND);
            }
        }
    }

    static void ignoreError(Throwable throwable) {
        // nop
    }

    /**
     * 检查GPS是否打开
     */
    protected void checkGpsEnabled() {
        // The prompt appears on API level 23 and above, and only when location is off.
        if (Build.VERSION.SDK_INT >= 23 && !LocationHelper.getInstance().isLocationEnabled(getContext())) {
            CustomDialog dialog = new CustomDialog(getContext());
            dialog.setTitle(R.string.gps_enable_hint);
            dialog.setPositiveButton(0, this::openLocationSettings);
            dialog.setNegativeButton(0, null);
            dialog.show();
        }
    }

    /**
     * Tries the location settings screen first and falls back to general settings if no activity
     * handles it; a failure of the fallback is swallowed.
     */
    final void openLocationSettings(View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    //==============================================================================================
    // Pause and resume
    //==============================================================================================
    @Override
    public void onResume() {
        paused = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears the device state and stops listening for ConfirmResult; the scan itself is not
        // stopped here.
        foundDevices.clear();
        devices.clear();
        if (scanSubscription != null && !scanSubscription.isUnsubscribed()) {
            scanSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    //==============================================================================================
    // UI operations
    //==============================================================================================
    private static final int MSG_NEAREST_FOUND = 0X01;

    @Override
    public void handleMessage(Message message) {
        // Delayed messages can be delivered after the fragment is detached or while the activity
        // is finishing, so those are dropped.
        if (getContext() == null || getActivity().isFinishing()) {
            return;
        }
        switch (message.what) {
            case MSG_NEAREST_FOUND:
                notifyNearestFound();
                break;
        }
    }

    private void notifyNearestFound() {
        if (devices != null && devices.size() > 0) {
            long currentTime = System.currentTimeMillis();
            Log.i(TAG, "currentTime=" + currentTime + ", scanStartTime=" + scanStartTime);
            // Whole seconds are used, so 3999 ms gives 3 and is ignored while 4000 ms gives 4 and
            // passes. This check runs when a new device is added; if it is too early, the check is
            // posted again for when four seconds have passed.
            long elapseTime = (currentTime - scanStartTime) / 1000;
            if (elapseTime > 3) {
                DeviceBean nearbyDevice = getNearestDevice();
                if (nearbyDevice == null) {
                    return;
                }
                if (nearbyDevice != null && !paused) {
                    KeyNearbyFoundFragment.launch(getContext(), nearbyDevice);
                }
            } else {
                // Any pending check is replaced, so several additions in the first seconds lead to
                // one delayed check. For example, at 1200 ms after the start the check is posted
                // again for 2800 ms later.
                handler.removeMessages(MSG_NEAREST_FOUND);
                handler.sendEmptyMessageDelayed(MSG_NEAREST_FOUND, 4000 - (currentTime - scanStartTime));
            }
        }
    }

    /**
     * Null only when devices is empty; otherwise the head of the sorted list.
     */
    private DeviceBean getNearestDevice() {
        return devices != null && devices.size() > 0 ? devices.get(0) : null;
    }
}
