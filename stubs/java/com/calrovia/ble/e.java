// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// e (obfuscated name kept, as the app uses it), the answer to a battery read: the raw packet, its
// status byte, the battery voltage and the charge in percent.
package com.calrovia.ble;

public interface e {
    void a(byte[] raw, int status, float voltage, int batteryPercent);
}
