/*
 * Base for scanners: owns the device pool keyed by address, evicts entries not seen for 30 seconds
 * each time a scan starts, and answers pool queries. Subclasses add devices and must call
 * super.startScan, so eviction and the timestamp reset happen. The timestamp field doubles as the
 * last scan time read by BluetoothScanner's watchdog.
 */
package com.dorsario.lock.library.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

abstract class DeviceScanner implements Scanner {

    protected long timestamp;
    /**
     * A ConcurrentHashMap, because receiver callbacks write while other threads read, and its
     * iterator allows concurrent writes during startScan's sweep.
     */
    protected Map<String, ScanDevice> devices = new ConcurrentHashMap<>(128);
    /** The same pool, under the name the LE scanners use. */
    protected final Map<String, ScanDevice> scannedDevices = devices;

    @Override
    public void startScan() {
        if (LockManager.isLogEnabled()) {
            Log.i("BluetoothScanner", "startScan");
        }
        // Resetting the timestamp here also counts as scan activity for the watchdog.
        timestamp = System.currentTimeMillis();

        Iterator<Map.Entry<String, ScanDevice>> iterator = devices.entrySet().iterator();
        while (iterator.hasNext()) { // 定时清理扫描到的设备池中超时的记录
            Map.Entry<String, ScanDevice> entry = iterator.next();
            ScanDevice device = entry.getValue();
            long deviceTimeout = timestamp - device.getTimestamp();
            // Example: a device last seen at 100000 ms is kept by a start at 130000 and removed by
            // a start at 130001.
            if (deviceTimeout > 30000L) {
                Log.d("BluetoothScanner", device.getName() + " timeout: " + deviceTimeout);
                iterator.remove();
            }
        }
    }

    @Override
    public void stopScan() {
        if (LockManager.isLogEnabled()) {
            Log.i("BluetoothScanner", "stopScan");
        }
    }

    @Override
    public long getLastScanTime() {
        return timestamp;
    }

    @Override
    public Collection<ScanDevice> getDevices() {
        // Filters a copy, so names failing Utils.isPlainName stay in the pool but are hidden from
        // callers.
        List<ScanDevice> result = new ArrayList<>(devices.values());
        Iterator<ScanDevice> iterator = result.iterator();
        while (iterator.hasNext()) {
            ScanDevice device = iterator.next();
            if (!Utils.isPlainName(device.getName())) {
                iterator.remove();
            }
        }
        return result;
    }

    @Override
    public void removeDevice(String address) {
        devices.remove(address);
    }

    @Override
    public void touchDevice(String address) {
        ScanDevice device = devices.get(address);
        if (device != null) {
            device.setTimestamp(System.currentTimeMillis());
        }
    }

    @Override
    public int getDeviceRssi(String address) {
        ScanDevice device = devices.get(address);
        if (device != null) {
            return device.getRssi();
        }
        // 0 for an address not in the pool.
        return 0;
    }

    protected boolean isIgnoredName(String name) {
        // Example: any 10-character name is ignored, as is a name whose second character is 'V'; a
        // null name is ignored before its length is read.
        return name == null || name.length() < 11 || name.charAt(1) == 'V';
    }

    /** LE scanners support the devices they see over LE. */
    @Override
    public boolean isDeviceSupported(String address) {
        // If a subclass's isLeDevice called this method without overriding it, the two calls would
        // recurse without end.
        return isLeDevice(address);
    }

    protected String deviceTypeName(int deviceType) {
        return getDeviceTypeName(deviceType);
    }

    @SuppressLint("InlinedApi")
    protected String getDeviceTypeName(int deviceType) {
        // Any type outside the four constants gives an empty string.
        String typeName = "";
        switch (deviceType){
            case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
                typeName = "DEVICE_TYPE_UNKNOWN";
                break;
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                typeName = "DEVICE_TYPE_CLASSIC";
                break;
            case BluetoothDevice.DEVICE_TYPE_LE:
                typeName = "DEVICE_TYPE_LE";
                break;
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                typeName = "DEVICE_TYPE_DUAL";
                break;
        }
        return typeName;
    }
}
