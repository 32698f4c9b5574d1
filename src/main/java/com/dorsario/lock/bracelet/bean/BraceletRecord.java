/*
 * Mutable holder of the last wristband readings, which BraceletPrefs writes and reads as JSON.
 * Gson builds it through the no-argument constructor, so a key missing from stored JSON keeps its
 * "0" default.
 */
package com.dorsario.lock.bracelet.bean;

/**
 * The last values read from the bound wristband, kept between sessions. Every value is a number
 * written as text; an unread value is "0".
 */
public class BraceletRecord {
    /**
     * No default, so this stays null until setMacAddress is called.
     */
    private String macAddress;
    private String battery = "0";
    private String heartRate = "0";
    private String totalSteps = "0";
    private String runSteps = "0";

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public String getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(String totalSteps) {
        this.totalSteps = totalSteps;
    }

    public String getRunSteps() {
        return runSteps;
    }

    public void setRunSteps(String runSteps) {
        this.runSteps = runSteps;
    }
}
