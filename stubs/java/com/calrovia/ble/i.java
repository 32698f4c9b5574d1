// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// i (obfuscated name kept, as the app uses it), the listener of the data-receive service: connection
// state changes, data packets and device information, each with the device they come from.
package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;

public abstract class i {
    /** The connection state of the device with this MAC address changed. */
    public abstract void a(DeviceConnectState state, String macAddress);

    /** A data packet of the given kind arrived from the device. */
    public abstract void a(Object data, PacketProfile profile, String macAddress);

    /** The device reported its information (name, firmware version). */
    public abstract void b(LsDeviceInfo info);
}
