/*
 * Gson model of the RSSI threshold table, made of defaults plus two per-device lists. Gson fills
 * fields by their SerializedName keys. A key missing from the JSON leaves its field at the Java
 * default: null for the lists and the Defaults object, 0 for numbers.
 */
package com.dorsario.lock.pass.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Signal thresholds for opening doors nearby, as V3/User/GetBluetooth answers them and as they are
 * cached in rssi.json: defaults, a suggestion per lock model code, and the recorded signal and
 * suggestion per lock MAC (upper case, no colons). Values are RSSI magnitudes.
 */
public class RssiTable {
    /**
     * Null when the JSON has no Defaults object, so callers must check it before reading the
     * default thresholds.
     */
    @SerializedName("Defaults")
    public Defaults defaults;

    /**
     * Entries are matched by code, and nothing here stops two entries from having the same code.
     */
    @SerializedName("Suggests")
    public List<SuggestEntry> suggests;

    /**
     * Each entry is keyed by mac, in the upper-case, colon-free form described above. Lookups must
     * normalise a MAC the same way, or it will not match.
     */
    @SerializedName("Signals")
    public List<SignalEntry> signals;

    public static class Defaults {
        @SerializedName("Rssi")
        public double rssi;
        @SerializedName("SignalRssi")
        public double signalRssi;
        @SerializedName("Error")
        public int error;
    }

    public static class SuggestEntry {
        @SerializedName("Code")
        public int code;
        @SerializedName("Rssi")
        public double rssi;
    }

    public static class SignalEntry {
        @SerializedName("Mac")
        public String mac;
        @SerializedName("SignalRssi")
        public double signalRssi;
        @SerializedName("SuggestRssi")
        public double suggestRssi;
    }
}
