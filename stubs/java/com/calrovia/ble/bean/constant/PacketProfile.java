// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.constant.PacketProfile, the kind of a data packet a device sends.
package com.calrovia.ble.bean.constant;

public enum PacketProfile {
    UNKNOWN, DAILY_MEASUREMENT_DATA, HEART_RATE_DATA, RUNNING_STATUS_DATA, SPORTS_STATUS_DATA, PER_HOUR_MEASUREMENT_DATA, PEDOMETER_DATA_82, PEDOMETER_DATA_8B, PEDOMETER_DATA_C9, PEDOMETER_DATA_CA
}
