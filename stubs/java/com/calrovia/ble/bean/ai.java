// Stand-in for the calrovia BLE bracelet SDK (a vendor SDK, not served by any registry):
// bean.ai (obfuscated name kept, as the app uses it), a heart-rate packet: OH() is its list of heart
// rates (beats per minute), oldest first.
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.List;

public class ai {
    private final List<Integer> heartRates;

    public ai(List<Integer> heartRates) {
        this.heartRates = new ArrayList<>(heartRates);
    }

    public List<Integer> OH() {
        return heartRates;
    }

    @Override
    public String toString() {
        return "HeartRateData " + heartRates;
    }
}
