/*
 * Pairs a KeyBean with the last ScanDevice seen for its lock, plus the open mode and distance and
 * new flags. getPrimaryKey gives the identity SectionWrapKeys uses to replace entries, and
 * getCategory picks the card from the gate flag or from the advertised device name. compareTo
 * orders by RSSI, the Builder clones a wrapper with another open mode, and the Parcelable methods
 * carry all five fields.
 */
package com.dorsario.lock.pass.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorsario.baselib.util.AppContextHolder;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.library.scan.ScanDevice;
import com.dorsario.lock.lite.R;

/**
 * A key together with the lock advertisement it was last seen in, and how it is to be opened
 * (openMode 0 = over Bluetooth, 1 = through the server).
 */
public class WraperKey implements Parcelable, Comparable<WraperKey> {
    /**
     * The only final field: Builder copies pass this same KeyBean reference on, so changes to it
     * show in every copy.
     */
    private final KeyBean key;
    /**
     * Null until updateScanDevice is called. While null, getCategory falls back to the gate check
     * and HOME, and compareTo sorts this key last.
     */
    private ScanDevice scanDevice;
    private int openMode;
    private boolean overDistance;
    private boolean newAdd;

    public WraperKey(KeyBean key) {
        this.key = key;
    }

    public KeyBean getKey() {
        return key;
    }

    public String getName() {
        return key.name;
    }

    public String getKeyMacAddress() {
        return key.mac;
    }

    /** Local (paired) keys are known by their MAC, shared keys by their cipher. */
    public String getPrimaryKey() {
        // May be null when the chosen field is unset. SectionWrapKeys then never matches this key
        // and appends it instead.
        return key.isTerminusKey ? key.mac : key.cipher;
    }

    public boolean isLocalKey() {
        return key.isTerminusKey;
    }

    /**
     * Gate keys form the GATE card; other keys are sorted by the advertised name of their lock
     * (the name lists of res/values/arrays.xml): parking locks, elevators, village doors, and
     * HOME for the rest.
     */
    public KeyCategory getCategory() {
        // The gate flag is checked first, so a gate key is GATE whatever device name it was seen
        // under.
        if (key.isGate()) {
            return KeyCategory.GATE;
        }
        Context context = AppContextHolder.getContext();
        String name = scanDevice == null ? null : scanDevice.getName();
        // Without an application context or a device name, no list can be read or matched, so the
        // key falls to HOME.
        if (context != null && !TextUtils.isEmpty(name)) {
            // The lists are checked in order ds_door, elevator_in_door, then the two village
            // lists, so a name that matches several lists takes the first category that matches.
            if (nameMatches(context, R.array.ds_door, name)) {
                return KeyCategory.DSLOCK;
            }
            if (nameMatches(context, R.array.elevator_in_door, name)) {
                return KeyCategory.ELEVATOR;
            }
            if (nameMatches(context, R.array.village_door, name) || nameMatches(context, R.array.village_public_door, name)) {
                return KeyCategory.ACCESS;
            }
        }
        return KeyCategory.HOME;
    }

    private static boolean nameMatches(Context context, int arrayId, String name) {
        // Matching is a case-insensitive substring test: a list entry only has to occur somewhere
        // in the advertised name.
        String lowerName = name.toLowerCase();
        for (String part : context.getResources().getStringArray(arrayId)) {
            // Blank list entries are skipped.
            if (!TextUtils.isEmpty(part) && lowerName.contains(part.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public ScanDevice getScanDevice() {
        return scanDevice;
    }

    public void updateScanDevice(ScanDevice device) {
        this.scanDevice = device;
    }

    public int getOpenMode() {
        return openMode;
    }

    public WraperKey setOpenMode(int openMode) {
        this.openMode = openMode;
        return this;
    }

    public boolean isOverDistance() {
        return overDistance;
    }

    public void setOverDistance(boolean overDistance) {
        this.overDistance = overDistance;
    }

    public void setNewAdd(boolean newAdd) {
        this.newAdd = newAdd;
    }

    /**
     * Orders by the averaged RSSI of the last scan, lowest first like the other key sorts of the
     * pass screens; keys without a scan go last.
     */
    @Override
    public int compareTo(WraperKey other) {
        // Examples: this key has no scan and the other has one, so the result is 1 and this key
        // sorts after. When both lack a scan the result is 0.
        if (scanDevice == null || other.scanDevice == null) {
            return scanDevice == null ? (other.scanDevice == null ? 0 : 1) : -1;
        }
        // Example: RSSI -70 against -60 gives a negative result, so -70 is placed before -60.
        return Integer.compare(scanDevice.getRssi(), other.scanDevice.getRssi());
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /** Makes a copy of a key that can differ in its open mode. */
    public static class Builder {
        private final WraperKey copy;

        Builder(WraperKey from) {
            // The constructor copies every field but shares the KeyBean and ScanDevice references.
            // Only openMode can then be changed before build.
            copy = new WraperKey(from.key);
            copy.scanDevice = from.scanDevice;
            copy.openMode = from.openMode;
            copy.overDistance = from.overDistance;
            copy.newAdd = from.newAdd;
        }

        public Builder setOpenMode(int openMode) {
            copy.openMode = openMode;
            return this;
        }

        public WraperKey build() {
            return copy;
        }
    }

    protected WraperKey(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them: key, scanDevice,
        // openMode, then the two flags as single bytes.
        key = in.readParcelable(KeyBean.class.getClassLoader());
        scanDevice = in.readParcelable(ScanDevice.class.getClassLoader());
        openMode = in.readInt();
        overDistance = in.readByte() != 0;
        newAdd = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(key, flags);
        dest.writeParcelable(scanDevice, flags);
        dest.writeInt(openMode);
        dest.writeByte((byte) (overDistance ? 1 : 0));
        dest.writeByte((byte) (newAdd ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WraperKey> CREATOR = new Creator<WraperKey>() {
        @Override
        public WraperKey createFromParcel(Parcel in) {
            return new WraperKey(in);
        }

        @Override
        public WraperKey[] newArray(int size) {
            return new WraperKey[size];
        }
    };
}
