// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.ao (obfuscated name kept, as the app uses it), a sports/running status packet: OL() the steps
// since the last packet, OM() the steps run, OK() the heart rate (0 when not measured).
package com.calrovia.ble.bean;

public class ao {
    private final int stepDelta;
    private final int runSteps;
    private final int heartRate;

    public ao(int stepDelta, int runSteps, int heartRate) {
        this.stepDelta = stepDelta;
        this.runSteps = runSteps;
        this.heartRate = heartRate;
    }

    public int OL() {
        return stepDelta;
    }

    public int OM() {
        return runSteps;
    }

    public int OK() {
        return heartRate;
    }

    @Override
    public String toString() {
        return "SportsStatusData [stepDelta=" + stepDelta + ", runSteps=" + runSteps + ", heartRate=" + heartRate + "]";
    }
}
