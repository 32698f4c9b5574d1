// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.ad (obfuscated name kept, as the app uses it), one auto-recognition setting: whether the band
// recognises an activity type by itself.
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.AutoRecognitionType;

public class ad {
    private final boolean enabled;
    private final AutoRecognitionType type;

    public ad(boolean enabled, AutoRecognitionType type) {
        this.enabled = enabled;
        this.type = type;
    }

    @Override
    public String toString() {
        return type + "=" + enabled;
    }
}
