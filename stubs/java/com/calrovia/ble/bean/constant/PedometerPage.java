// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.constant.PedometerPage, the page the band's screen can show.
package com.calrovia.ble.bean.constant;

public enum PedometerPage {
    TIME, RUNNING, STEP, HEARTRATE, DISTANCE, CALORIE, BATTERY
}
