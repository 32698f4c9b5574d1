/*
 * Stand-in for a calrovia wristband (a device, not served by any registry): it plays the band's side
 * over the phone's Bluetooth (Robolectric's adapter) and the calrovia SDK stand-in (com.calrovia.ble.c_2):
 * it advertises to the app's LE scans, connects, and reports steps, heart rate and battery as the band
 * would.
 */
package com.dorsario.stubs.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.calrovia.ble.c_2;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;

import java.util.ArrayList;

public class BandDriver {

    public final String name;
    public final String mac;
    private int battery = 80;

    public BandDriver(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    /** One advertisement, heard by every LE scan the phone runs. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, -60, new byte[]{2, 1, 6});
        }
    }

    public void connect() {
        c_2.Mc().deviceConnectState(mac, DeviceConnectState.CONNECTED_SUCCESS);
    }

    /** The day's pedometer totals, as the band syncs them. */
    public void walked(int walkSteps, int runSteps, double calories, int distanceMetres) {
        c_2.Mc().deviceData(mac, PacketProfile.DAILY_MEASUREMENT_DATA,
                new PedometerData(walkSteps, runSteps, calories, distanceMetres, battery));
    }

}
