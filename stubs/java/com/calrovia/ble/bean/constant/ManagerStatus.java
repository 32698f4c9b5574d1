// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.constant.ManagerStatus, what the manager is doing: idle, or receiving data from its devices.
package com.calrovia.ble.bean.constant;

public enum ManagerStatus {
    FREE, DATA_RECEIVE
}
