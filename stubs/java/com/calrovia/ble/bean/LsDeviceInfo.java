// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.LsDeviceInfo, a paired device as the SDK knows it (filled in by whoever plays the device).
package com.calrovia.ble.bean;

public class LsDeviceInfo {
    private String macAddress;
    private String deviceName;
    private String firmwareVersion;

    public LsDeviceInfo() {
    }

    public LsDeviceInfo(String macAddress, String deviceName, String firmwareVersion) {
        this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.firmwareVersion = firmwareVersion;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    @Override
    public String toString() {
        return "LsDeviceInfo [macAddress=" + macAddress + ", deviceName=" + deviceName + ", firmwareVersion="
                + firmwareVersion + "]";
    }
}
