// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// c_2 (obfuscated name kept, as the app calls it), the SDK's manager singleton (Mc()). It keeps the
// SDK's state: the devices to receive from, each one's connection state and the data-receive listener.
// Bluetooth availability is the phone's own (BluetoothAdapter,
// PackageManager). The bands themselves are not rebuilt and nothing is measured here: whoever plays a
// band (a test or driver) reports through the "device side" methods at the end, and the SDK passes
// that on to the app's listeners. A setting succeeds only on a connected device.
package com.calrovia.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.ad;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.HeartRateDetectionMode;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.calrovia.ble.gatt.action.GattErrorCode;
import com.calrovia.ble.log.LogSaver;
import com.calrovia.ble.log.LogWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class c_2 {
    private static final c_2 INSTANCE = new c_2();

    private Context context;
    private boolean receiverRegistered;
    private ManagerStatus status = ManagerStatus.FREE;
    private i listener;
    private final Map<String, LsDeviceInfo> devices = new LinkedHashMap<>();
    private final Map<String, DeviceConnectState> states = new HashMap<>();
    private final Map<String, List<e>> batteryReads = new HashMap<>();

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                disconnectAll();
            } else if (state == BluetoothAdapter.STATE_ON && status == ManagerStatus.DATA_RECEIVE) {
                // Receiving resumes: the SDK goes back to connecting to its devices.
                for (String mac : macs()) {
                    setState(mac, DeviceConnectState.CONNECTING);
                }
            }
        }
    };

    private c_2() {
    }

    public static c_2 Mc() {
        return INSTANCE;
    }

    /** Initialises the SDK with the application context. */
    public synchronized void aU(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Registers for the phone's Bluetooth on/off changes. */
    public synchronized void aV(Context context) {
        if (receiverRegistered) {
            return;
        }
        context.getApplicationContext().registerReceiver(bluetoothReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        receiverRegistered = true;
    }

    /** Log files go to logPath, named after user and app. */
    public void e(String logPath, String user, String app) {
        LogSaver.getInstance().setDirectory(logPath, user, app);
    }

    /** Debug mode: console logging under the given tag. */
    public void b(boolean enable, String tag) {
        LogWriter.setDebug(enable, tag);
    }

    public synchronized ManagerStatus Me() {
        return status;
    }

    /** Whether the phone's Bluetooth is on. */
    public boolean Mf() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Whether the phone supports Bluetooth Low Energy. */
    public synchronized boolean Mg() {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** Brings the state in line with the phone: with Bluetooth off no device can be connected. */
    public void Mh() {
        if (!Mf()) {
            disconnectAll();
        }
    }

    public synchronized DeviceConnectState bI(String macAddress) {
        DeviceConnectState state = states.get(macAddress);
        return state == null ? DeviceConnectState.UNKNOWN : state;
    }

    /** Stops the data-receive service: the listener is dropped and the devices are disconnected. */
    public void Mi() {
        synchronized (this) {
            status = ManagerStatus.FREE;
            listener = null;
        }
        disconnectAll();
    }

    /** Sets the devices to receive from (null: none). */
    public synchronized void q(List<LsDeviceInfo> list) {
        devices.clear();
        if (list != null) {
            for (LsDeviceInfo info : list) {
                a(info);
            }
        }
    }

    /** Adds a device to receive from. */
    public synchronized boolean a(LsDeviceInfo info) {
        if (info == null || info.getMacAddress() == null) {
            return false;
        }
        devices.put(info.getMacAddress(), info);
        return true;
    }

    /**
     * Starts the data-receive service with this listener: it needs Bluetooth on and at least one
     * device, each of which then starts connecting.
     */
    public boolean b(i receiveListener) {
        synchronized (this) {
            if (context == null || !Mf() || devices.isEmpty() || status == ManagerStatus.DATA_RECEIVE) {
                return false;
            }
            status = ManagerStatus.DATA_RECEIVE;
            listener = receiveListener;
        }
        for (String mac : macs()) {
            setState(mac, DeviceConnectState.CONNECTING);
        }
        return true;
    }

    /** Attaches the listener to a data-receive service already running. */
    public synchronized void a(i receiveListener) {
        listener = receiveListener;
    }

    public void a(String macAddress, HeartRateDetectionMode mode, g callback) {
        writeSetting(macAddress, "heartRateDetection", mode, callback);
    }

    public void b(String macAddress, List<PedometerPage> pages, g callback) {
        writeSetting(macAddress, "pedometerPages", new ArrayList<>(pages), callback);
    }

    public void a(String macAddress, List<ad> autoRecognition, g callback) {
        writeSetting(macAddress, "autoRecognition", new ArrayList<>(autoRecognition), callback);
    }

    public void a(String macAddress, boolean enable, MessageType type, g callback) {
        writeSetting(macAddress, "messageRemind." + type, enable, callback);
    }

    /** Asks the device for its battery; the answer comes when the device reports it (batteryRead). */
    public synchronized void a(String macAddress, e callback) {
        List<e> waiting = batteryReads.get(macAddress);
        if (waiting == null) {
            waiting = new ArrayList<>();
            batteryReads.put(macAddress, waiting);
        }
        waiting.add(callback);
    }

    // ---- device side: what a band reports, fed by a test or driver ----

    /** The device's connection state changed. */
    public void deviceConnectState(String macAddress, DeviceConnectState state) {
        setState(macAddress, state);
    }

    /** The device sent a data packet. */
    public void deviceData(String macAddress, PacketProfile profile, Object data) {
        i current;
        synchronized (this) {
            current = status == ManagerStatus.DATA_RECEIVE ? listener : null;
        }
        if (current != null) {
            current.a(data, profile, macAddress);
        }
    }

    /** The device answered the battery reads waiting for it. */
    public void batteryRead(String macAddress, byte[] raw, int statusByte, float voltage, int percent) {
        List<e> waiting;
        synchronized (this) {
            waiting = batteryReads.remove(macAddress);
        }
        if (waiting != null) {
            for (e callback : waiting) {
                callback.a(raw, statusByte, voltage, percent);
            }
        }
    }

    private void writeSetting(String macAddress, String name, Object value, g callback) {
        boolean connected;
        synchronized (this) {
            connected = bI(macAddress) == DeviceConnectState.CONNECTED_SUCCESS;
        }
        LogWriter.log(this, "write " + name + "=" + value + " to " + macAddress + (connected ? "" : ": not connected"),
                connected ? 1 : 3);
        if (connected) {
            callback.onSuccess(macAddress);
        } else {
            callback.onFailure(GattErrorCode.DEVICE_NOT_CONNECTED.getCode());
        }
    }

    private void setState(String macAddress, DeviceConnectState state) {
        i current;
        synchronized (this) {
            if (states.get(macAddress) == state) {
                return;
            }
            states.put(macAddress, state);
            current = listener;
        }
        if (current != null) {
            current.a(state, macAddress);
        }
    }

    private void disconnectAll() {
        List<String> connected = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, DeviceConnectState> entry : states.entrySet()) {
                if (entry.getValue() != DeviceConnectState.DISCONNECTED && entry.getValue() != DeviceConnectState.UNKNOWN) {
                    connected.add(entry.getKey());
                }
            }
        }
        for (String mac : connected) {
            setState(mac, DeviceConnectState.DISCONNECTED);
        }
    }

    private synchronized List<String> macs() {
        return new ArrayList<>(devices.keySet());
    }
}
