/*
 * Holds one active scanner per process: a SearchDeviceHelper when Bluetooth is on at creation,
 * otherwise a KeySearchHelper. It swaps between them when the adapter turns on or off, or when a
 * ScanSwitchEvent enables scanning. A swap takes scanLock, shuts the old scanner down, and in the
 * shutdown callback builds the replacement, hands it the saved listener and releases the lock.
 * setListener and clearListener take the same lock, so they wait out a swap in progress. All other
 * queries go to whichever scanner is current.
 */
package com.dorsario.lock.pass.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.lock.key.TerminusBluetoothScanner;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.library.scan.BluetoothScanner;
import com.dorsario.lock.pass.domain.KeyCategory;
import com.dorsario.lock.pass.domain.ScanSwitchEvent;
import com.dorsario.lock.pass.domain.SectionWrapKeys;
import com.dorsario.lock.pass.domain.WraperKey;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import rx.Subscription;

public class ScanDeviceManager {
    private static volatile ScanDeviceManager instance = null;
    private final Context mContext;
    private SectionListener listener;
    private KeyScannerBase scanner;
    private boolean bluetoothMode = true;
    private Subscription scanSwitchSubscription;
    /**
     * Adapter changes switch modes only while the scanner's tabReady is set. Transitional states
     * are ignored.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String notifyAction = intent.getAction();
            switch (notifyAction) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            if (scanner.tabReady.get()) {
                                startBluetoothScan();
                            }
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            if (scanner.tabReady.get()) {
                                startLocationScan();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * Locked in startBluetoothScan or startLocationScan and unlocked in the matching switch
     * method, so it stays held across the asynchronous shutdown.
     */
    protected final Lock scanLock = new ReentrantLock();
    private ScanDeviceManager(Context base) {
        mContext = base.getApplicationContext();
        if (OpenDoorChecker.isBluetoothEnabled()) {
            scanner = new SearchDeviceHelper(mContext);
            bluetoothMode = true;
        } else {
            scanner = new KeySearchHelper(mContext);
            bluetoothMode = false;
        }
        registerStateReceiver();
        scanSwitchSubscription = EventBusHelper.getInstance().toObservable(ScanSwitchEvent.class).subscribe(o -> onScanConfigChanged((ScanSwitchEvent) o));
     }

     /**
      * Double-checked locking on the volatile field; the context is only used by the call that
      * creates the instance.
      */
     public static ScanDeviceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScanDeviceManager.class) {
                if (instance == null) {
                    instance = new ScanDeviceManager(context);
                }
            }
         }
         return instance;
    }

    /**
     * Disable events are ignored. On enable, a swap happens only when the current scanner type
     * does not match the Bluetooth state.
     */
    final void onScanConfigChanged(ScanSwitchEvent event) {
        if  (event.enabled) {
            if (TerminusBluetoothScanner.getInstance().isBluetoothEnabled()) {
                if (scanner != null && !(scanner instanceof SearchDeviceHelper)) {
                    startBluetoothScan();
                }
            } else {
                if (scanner != null && !(scanner instanceof KeySearchHelper)) {
                    startLocationScan();
                }
            }
        }
    }

    public void setListener(SectionListener listener) {
        scanLock.lock();
        // The listener is kept here so a replacement scanner can be given it after a swap.
        this.listener = listener;
        scanner.setSectionListener(listener);
        scanLock.unlock();
    }

    public void clearListener() {
        scanLock.lock();
        listener = null;
        scanner.clearSectionListener();
        scanLock.unlock();
    }
    public int getCount() {
        return scanner.waitingCount.get();
    }

    public void destroy() {
        scanner.stopSearch();
        releaseResources();
        // Clearing instance makes the next getInstance build a new manager and scanner.
        instance = null;
    }

    public Map<KeyCategory, SectionWrapKeys> getSections() {
        return scanner.getSections();
    }

    public Map<String, WraperKey> getWrapKeys() {
        return scanner.getWrapKeys();
    }

    public boolean hasLoadedKeys() {
        return scanner.hasLoadedKeys();
    }

    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(stateReceiver, filter);
    }

    private void releaseResources() {
        mContext.unregisterReceiver(stateReceiver);
        scanSwitchSubscription.unsubscribe();
    }

    private void startBluetoothScan() {
        Log.d("ScanDeviceManager", "startBluetoothScan: ");
        scanLock.lock();
        // The lock taken here is released by switchToBluetooth once the old scanner reports
        // shutdown.
        scanner.shutdown(new KeyScannerBase.ScanCallback2() {
            @Override
            public void onSuccess() {
                switchToBluetooth();
            }
        });
    }
    final void switchToBluetooth() {
        bluetoothMode = true;
        scanner = new SearchDeviceHelper(mContext);
        if (listener != null) {
            scanner.setSectionListener(listener);
        }
        BluetoothScanner bluetoothScanner = BluetoothScanner.getInstance(mContext);
        // Scanning starts only if it is not already running and Bluetooth is still enabled at this
        // point.
        if (!bluetoothScanner.isScanning() && TerminusBluetoothScanner.getInstance().isBluetoothEnabled()) {
            bluetoothScanner.startScan();
        }
        scanLock.unlock();
    }

    private void startLocationScan() {
        Log.d("ScanDeviceManager", "startLocationScan: ");
        scanLock.lock();
        scanner.shutdown(new KeyScannerBase.ScanCallback2() {
            @Override
            public void onSuccess() {
                switchToLocation();
            }
        });

    }
    final void switchToLocation() {
        bluetoothMode = false;
        scanner = new KeySearchHelper(mContext);
        if (listener != null) {
            scanner.setSectionListener(listener);
        }
        scanLock.unlock();
    }

    public LatLng getCurrentLocation() {
        return scanner != null ? scanner.location : null;
    }
}
