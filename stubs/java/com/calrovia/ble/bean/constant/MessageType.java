// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.constant.MessageType, the kind of phone message the band can remind of.
package com.calrovia.ble.bean.constant;

public enum MessageType {
    ALL
}
