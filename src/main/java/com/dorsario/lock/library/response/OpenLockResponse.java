/*
 * Holds the lock state returned when a key opens a lock, read from a text reply or a protobuf
 * TSLOpenKeyResponse. parseData finds "PSUCC" and hands the 56 characters before it to doParse,
 * which slices out every field. parseProtobuf fills only battery, auth count and category.
 * getLockCategoryValue reads the category text back as a hex number.
 */
package com.dorsario.lock.library.response;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorsario.lock.TSLLocalResponse;
import com.dorsario.lock.library.LockResult;

public class OpenLockResponse extends LockResult {
    private String chipId;
    private int batteryLife;
    private int authCount;
    private String lockCategory;

    private String authId;

    private String macAddressIndex;

    /**
     * Reported by toString, but no method here sets it, so it stays 0.
     */
    private int localAuthCount;

    @Override
    protected int parseData(String data) {
        int posSucc = data.indexOf("PSUCC");
        int status = 0;
        // "PSUCC" at position 0 or missing gives 100004; positions 1 to 56 give 0 but leave every
        // field unset.
        if (posSucc > 0) {
            if (posSucc > 56) {
                // the 56 characters before "PSUCC" hold the lock fields
                doParse(data.substring(posSucc - 56));
            }
        } else {
            status = 100004;
        }
        return status;
    }

    @Override
    protected boolean isDataComplete(String data) {
        // "PSUCC" must be upper case; "FAIL" ends the reply in any case.
        return (data.contains("PSUCC")||data.toUpperCase().contains("FAIL"));
    }

    @Override
    protected int parseProtobuf(byte[] response) {
        TSLLocalResponse.TSLOpenKeyResponse ret = null;
        try {
            ret = TSLLocalResponse.TSLOpenKeyResponse.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return 3002;
        }


        if (ret != null) {
            Log.d("BluetoothScanner", "doParseProtocbuf: " + ret.toString());
            this.batteryLife=ret.getKeyBatV();
            this.authCount=ret.getKeyAuthorise();
            // Stored as hex text so that getLockCategoryValue reads both paths the same way, e.g.
            // 17 becomes "11".
            this.lockCategory=Long.toHexString(ret.getKeyCate());
        }
        return ret.getResponseCode();

    }
    protected void doParse(String data) {
        // Layout: 0-23 chip id, 24 battery digit, 25-26 auth count in hex, 27 first slot-index
        // character, 28 category, 29-52 auth id, 53-55 the rest of the slot index. For example,
        // "0A" at 25-26 gives authCount 10.
        chipId = data.substring(0, 24);
        batteryLife = Integer.parseInt(data.substring(24, 25));
        authCount = Integer.parseInt(data.substring(25, 27), 16);
        lockCategory=data.substring(28,29);
        authId=data.substring(29,53);
        macAddressIndex = data.substring(27, 28) + data.substring(53, 56);

    }

    public OpenLockResponse(String data) {
        super(data);
    }

    public String getChipId() {
        return chipId;
    }

    @Override
    public String toString() {
        return "OpenLockResponse{" +
                "mChipId='" + chipId + '\'' +
                ", mBatteryLife=" + batteryLife +
                ", mAuthCount=" + authCount +
                ", mLockCategory='" + lockCategory + '\'' +
                ", mAuthId='" + authId + '\'' +
                ", mMacAddressIndex='" + macAddressIndex + '\'' +
                ", mLocalAuthCount=" + localAuthCount +
                "} " + super.toString();
    }

    public int getLockCategoryValue() {
        int ret = -1;
        try {
            // Returns -1 when the category is null, as before any parse, or is not hex.
            ret = Integer.parseInt(lockCategory, 16);
        } catch (Exception e) {
            // not a hex value, keep -1
        }
        return ret;
    }
}
