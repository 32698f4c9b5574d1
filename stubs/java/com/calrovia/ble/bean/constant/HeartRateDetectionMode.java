// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.constant.HeartRateDetectionMode: whether the band measures the heart rate.
package com.calrovia.ble.bean.constant;

public enum HeartRateDetectionMode {
    OPEN, CLOSE
}
