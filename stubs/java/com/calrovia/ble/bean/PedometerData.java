// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.PedometerData, one pedometer reading of a band: steps walked and run, calories (kcal), distance
// (metres) and battery (percent).
package com.calrovia.ble.bean;

public class PedometerData {
    private final int walkSteps;
    private final int runSteps;
    private final double calories;
    private final int distance;
    private final int batteryPercent;

    public PedometerData(int walkSteps, int runSteps, double calories, int distance, int batteryPercent) {
        this.walkSteps = walkSteps;
        this.runSteps = runSteps;
        this.calories = calories;
        this.distance = distance;
        this.batteryPercent = batteryPercent;
    }

    public int getWalkSteps() {
        return walkSteps;
    }

    public int getRunSteps() {
        return runSteps;
    }

    public double getCalories() {
        return calories;
    }

    public int getDistance() {
        return distance;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    @Override
    public String toString() {
        return "PedometerData [walkSteps=" + walkSteps + ", runSteps=" + runSteps + ", calories=" + calories
                + ", distance=" + distance + ", batteryPercent=" + batteryPercent + "]";
    }
}
