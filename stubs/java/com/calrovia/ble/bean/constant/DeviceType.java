// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.constant.DeviceType, the kind of device.
package com.calrovia.ble.bean.constant;

public enum DeviceType {
    PEDOMETER, WEIGHT_SCALE, FAT_SCALE, HEIGHT_RULER, KITCHEN_SCALE, BLOOD_GLUCOSE_METER, SPHYGMOMANOMETER
}
