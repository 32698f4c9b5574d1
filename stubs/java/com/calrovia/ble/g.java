// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// g (obfuscated name kept, as the app uses it), the result of a setting written to a device:
// onSuccess(mac) or onFailure(error code); W(data) carries data a setting answers with. The base
// methods log the result; callers override what they need.
package com.calrovia.ble;

import com.calrovia.ble.log.LogWriter;

public class g {
    public void onSuccess(String macAddress) {
        LogWriter.log(this, "setting done on " + macAddress, 1);
    }

    public void onFailure(int errorCode) {
        LogWriter.log(this, "setting failed, error " + errorCode, 3);
    }

    public void W(Object data) {
        LogWriter.log(this, "setting answered " + data, 1);
    }
}
