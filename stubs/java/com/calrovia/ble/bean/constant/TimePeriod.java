// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.constant.TimePeriod: how long ago a connection event happened (see gatt.action.GattActionUtils).
package com.calrovia.ble.bean.constant;

public enum TimePeriod {
    UNKNOWN, PERIOD_5, PERIOD_60, PERIOD_120, PERIOD_300, PERIOD_600, PERIOD_MAX
}
