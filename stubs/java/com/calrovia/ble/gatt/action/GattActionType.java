// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// gatt.action.GattActionType, what a recorded GATT action was.
package com.calrovia.ble.gatt.action;

public enum GattActionType {
    UNKNOWN, CONNECT, DISCONNECT
}
