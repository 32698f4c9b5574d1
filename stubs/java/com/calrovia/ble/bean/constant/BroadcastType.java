// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.constant.BroadcastType, the kind of advertisement a scan looks for.
package com.calrovia.ble.bean.constant;

public enum BroadcastType {
    ALL
}
