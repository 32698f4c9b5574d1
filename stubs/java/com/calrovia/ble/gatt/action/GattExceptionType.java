// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// gatt.action.GattExceptionType, the class of a GATT error (see GattActionUtils.getExceptionType).
package com.calrovia.ble.gatt.action;

public enum GattExceptionType {
    BLUETOOTH_UNAVAILIABLE, FREQUENTLY_DISCONNECT_EXCEPTION, CONNECT_EXCEPTION, ABNORMAL_DISCONNECT_EXCEPTION,
    BLUETOOTH_EXCEPTION
}
