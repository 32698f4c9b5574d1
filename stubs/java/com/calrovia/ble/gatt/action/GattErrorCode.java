// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// gatt.action.GattErrorCode, the SDK's connection error codes. The vendor's numbers are unknown; these
// are the SDK's own, distinct from Android's GATT status codes.
package com.calrovia.ble.gatt.action;

public enum GattErrorCode {
    GATT_RESOURCE_BLOCKING(1001),
    FREQUENTLY_DISCONNECTED(1002),
    CONNECT_FAILURE_WITH_SCAN_RESULT(1003),
    CONNECT_FAILURE_WITHOUT_SCAN_RESULT(1004),
    CONNECT_FAILURE(1005),
    ABNORMAL_DISCONNECTED(1006),
    DEVICE_NOT_CONNECTED(1007);

    private final int code;

    GattErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
