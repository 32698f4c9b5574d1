// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// core.log.event.LogCallback, told where the saved log of a tag is (null when that kind of event is
// not logged).
package com.calrovia.ble.core.log.event;

import java.io.File;

public interface LogCallback {
    void onLogFile(String tag, File logFile);
}
