// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.constant.AutoRecognitionType, the activity the band may recognise by itself.
package com.calrovia.ble.bean.constant;

public enum AutoRecognitionType {
    WALKING, RUNNING, SWIMMING, CYCLING, BODY_BUILDING
}
