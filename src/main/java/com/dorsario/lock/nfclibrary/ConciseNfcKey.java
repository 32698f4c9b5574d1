/*
 * Carries one NFC key's record and the state of an open-door attempt, and passes it between
 * Android components as a Parcelable. Equality uses id and rowId, ordering uses rowId alone, and
 * the flag and time helpers read the public fields directly. The parcel constructor and
 * writeToParcel must keep the same field order. The disable, overdue, expire and needNetwork
 * fields are not parcelled, so a copy read from a Parcel has them false.
 */
package com.dorsario.lock.nfclibrary;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ConciseNfcKey implements Parcelable, Comparable<ConciseNfcKey> {
    /**
     * isLocalKey matches 1, isRemoteKey matches 2 to 4 inclusive and isForeverKey only 4. A
     * forever key is therefore also remote, and a source outside 1 to 4 is neither local nor
     * remote.
     */
    public static final int SOURCE_LOCAL = 1;
    public static final int SOURCE_DISTANCE = 2;
    public static final int SOURCE_VILLAGE = 3;
    public static final int SOURCE_FOREVER = 4;

    public int rowId;
    public String id;
    public String mac;
    public String index;
    public String uuid;
    public String floor;
    /**
     * effectivePassword compares both bounds with the current time in seconds.
     */
    public long startUseTime;
    public long endUseTime;
    public int authType;
    public int type;
    public int source;
    public int isShow;
    public String cipher;
    public String password;
    public String errorMessage;
    public long openDoorEndTime;
    public long openDoorStartTime;
    public boolean openDoorSuccess;
    public String remoteChipId;
    public boolean needNetwork;

    private boolean disable;

    private boolean overdue;
    private boolean expire;

    public static final int USER_LIFT_IN = 99;
    public static final int USER_LIFT_OUT = 100;

    /**
     * Shared instance with rowId -1; its fields are public and mutable, so a write through EMPTY
     * is seen by every holder.
     */
    public static final ConciseNfcKey EMPTY = createEmpty();

    public static final Parcelable.Creator<ConciseNfcKey> CREATOR = new Parcelable.Creator<ConciseNfcKey>() {
        @Override
        public ConciseNfcKey createFromParcel(Parcel in) {
            return new ConciseNfcKey(in);
        }

        @Override
        public ConciseNfcKey[] newArray(int size) {
            return new ConciseNfcKey[size];
        }
    };

    private ConciseNfcKey(int rowId) {
        this.rowId = rowId;
    }

    public ConciseNfcKey() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving or adding a field on
     * only one side shifts every later read.
     */
    protected ConciseNfcKey(Parcel in) {
        rowId = in.readInt();
        id = in.readString();
        mac = in.readString();
        index = in.readString();
        uuid = in.readString();
        floor = in.readString();
        cipher = in.readString();
        password = in.readString();
        remoteChipId = in.readString();
        type = in.readInt();
        authType = in.readInt();
        source = in.readInt();
        isShow = in.readInt();
        endUseTime = in.readLong();
        startUseTime = in.readLong();
        openDoorEndTime = in.readLong();
        openDoorStartTime = in.readLong();
        // Any nonzero byte reads as true; writeToParcel writes 1 or 0.
        int byteInt = in.readByte();
        openDoorSuccess = byteInt != 0;
        errorMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rowId);
        dest.writeString(id);
        dest.writeString(mac);
        dest.writeString(index);
        dest.writeString(uuid);
        dest.writeString(floor);
        dest.writeString(cipher);
        dest.writeString(password);
        dest.writeString(remoteChipId);
        dest.writeInt(type);
        dest.writeInt(authType);
        dest.writeInt(source);
        dest.writeInt(isShow);
        dest.writeLong(endUseTime);
        dest.writeLong(startUseTime);
        dest.writeLong(openDoorEndTime);
        dest.writeLong(openDoorStartTime);
        byte val = (byte) (openDoorSuccess ? 1 : 0);
        dest.writeByte(val);
        dest.writeString(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static ConciseNfcKey createEmpty() {
        return new ConciseNfcKey(-1);
    }

    /**
     * Two keys are equal when their ids match, with two null ids counting as a match, and their
     * rowIds match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ConciseNfcKey) {
            boolean result;
            ConciseNfcKey key = (ConciseNfcKey) obj;
            if (TextUtils.equals(id, key.id)) {
                if (rowId == key.rowId) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            return result;
        } else {
            return false;
        }
    }

    @Override
    public int compareTo(ConciseNfcKey another) {
        // Sorts ascending by rowId, e.g. rowId 3 against 7 gives -4; the id is not consulted.
        return rowId - another.rowId;
    }

    public boolean isLocalKey() {
        return source == SOURCE_LOCAL;
    }

    public boolean isRemoteKey() {
        return source >= SOURCE_DISTANCE && source <= SOURCE_FOREVER;
    }

    public boolean isForeverKey() {
        return source == SOURCE_FOREVER;
    }

    public boolean isShow() {
        return isShow == 1;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }

    public boolean isExpire() {
        return expire;
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
    }

    public boolean isNeedNetwork() {
        return needNetwork;
    }

    public void setNeedNetwork(boolean needNetwork) {
        this.needNetwork = needNetwork;
    }

    public boolean emptyPassword() {
        return TextUtils.isEmpty(password);
    }

    /**
     * Compares in seconds with strict bounds: with startUseTime 100 and endUseTime 200, a current
     * time of 150 gives true, and 100 or 200 gives false.
     */
    public boolean effectivePassword() {
        long currentTime = System.currentTimeMillis() / 1000;
        return startUseTime < currentTime && currentTime < endUseTime;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public boolean isLift() {
        return type == USER_LIFT_IN || type == USER_LIFT_OUT;
    }

    @Override public String toString() {
        return "id = " + id + " rowId = " + rowId + " mac = " + mac + " open = " + openDoorStartTime;
    }

    /**
     * Resets only id, rowId (to -1, as in EMPTY), mac, errorMessage and openDoorStartTime; all
     * other fields keep their values.
     */
    public void release() {
        id = null;
        rowId = -1;
        mac = null;
        errorMessage = null;
        openDoorStartTime = 0L;
    }

}
