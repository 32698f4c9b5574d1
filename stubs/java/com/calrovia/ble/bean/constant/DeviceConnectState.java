// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.constant.DeviceConnectState, the connection state of a device.
package com.calrovia.ble.bean.constant;

public enum DeviceConnectState {
    UNKNOWN, CONNECTING, CONNECTED_GATT, CONNECTED_SUCCESS, DISCONNECTED
}
