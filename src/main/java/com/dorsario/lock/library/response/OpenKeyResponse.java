/*
 * Holds the key and lock details returned in an open-key reply: chip id, battery, authorisation
 * count, lock category, auth id, MAC index and admin flag. A text reply carries these as a fixed
 * 56-character block just before PSUCC, which parseChipInfo cuts apart. A protobuf
 * TSLOpenKeyResponse sets only some of them directly. Whichever way it arrives, the lock category
 * is kept as hex text, and getLockCategoryValue turns it back into a number.
 */
package com.dorsario.lock.library.response;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorsario.lock.TSLLocalResponse;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;

public class OpenKeyResponse extends LockResult {

    protected String chipId;
    private int batteryLife;
    private int authCount;
    private String lockCategory;
    private String authId;
    private String macAddressIndex;
    private String manager;
    private int localAuthCount;
    /**
     * Set only from the last two characters of a long text reply, and only when they are 00 or 01.
     */
    private String adminFlag;

    /**
     * Filled by the protobuf reply or by setMinAdminPassword; the text path leaves it alone.
     */
    protected String minAdminPassword;

    /**
     * parseChipInfo compares the auth id with this value. While it is null, the manager flag comes
     * out as 00.
     */
    private String uuid;

    public OpenKeyResponse(String str) {
        super(str);
    }

    @Override
    protected int parseProtobuf(byte[] pbData) {
        TSLLocalResponse.TSLOpenKeyResponse openKeyResponse;
        try {
            openKeyResponse = TSLLocalResponse.TSLOpenKeyResponse.parseFrom(pbData);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return 3002;
        }
        if (openKeyResponse != null) {
            if (LockManager.isLogEnabled()) {
                Log.i("BluetoothGatt", "doParseProtocbuf: " + openKeyResponse.toString());
            }
            // Only battery, auth count, manager, category and the minimum admin password come from
            // the protobuf. Chip id, auth id and MAC index keep whatever values they had before.
            batteryLife=openKeyResponse.getKeyBatV();
            authCount =openKeyResponse.getKeyAuthorise();

            // The boolean is turned into the same 00/01 text that the text path writes and isAdmin
            // reads.
            String isAdmin= "00";
            if (openKeyResponse.getIsAdmin()){
                isAdmin="01";
            }
            manager=isAdmin;


            // The protobuf category number is stored as hex text, matching how
            // getLockCategoryValue reads it; e.g. 10 becomes "a" and reads back as 10.
            String lockCate=Long.toHexString(openKeyResponse.getKeyCate());
            lockCategory = lockCate;

            minAdminPassword = openKeyResponse.getMinAdminPassword();
        }
        // A decode failure returns 3002 before any field is written.
        return openKeyResponse.getResponseCode();
    }

    @Override
    protected int parseResponse(String response) {
        // PSUCC must come after at least one character. If it is absent or at index 0, the reply
        // fails with 100004.
        int pIndex = response.indexOf("PSUCC");
        if (pIndex > 0) {
            // A reply with 56 or fewer characters before PSUCC still returns 0 but fills no field.
            // For example, with PSUCC at index 60, the block is characters 4 to 59.
            if (pIndex > 56) {
                // the 56 characters before "PSUCC" hold the chip info
                parseChipInfo(response.substring(pIndex - 56));
                // When more than five characters follow PSUCC, the last two characters of the
                // whole reply are read as the admin flag.
                if (response.length() > pIndex + 10) {
                    String adminFlag = response.substring(response.length() - 2);
                    if ("00".equals(adminFlag) || "01".equals(adminFlag)) {
                        this.adminFlag = adminFlag;
                    }
                }
            }

        } else {
            return 100004;
        }

        return 0;
    }

    @Override
    protected boolean isResponseComplete(String response) {
        // PSUCC must match in exact case, while FAIL matches in any case.
        return response.contains("PSUCC") || response.toUpperCase().contains("FAIL");
    }

    @Override
    public String toString() {
        // The label reads OpenLockResponse, and uuid and adminFlag are left out.
        return "OpenLockResponse{" +
                "mChipId='" + chipId + '\'' +
                ", mBatteryLife=" + batteryLife +
                ", mAuthCount=" + authCount +
                ", mLockCategory='" + lockCategory + '\'' +
                ", mAuthId='" + authId + '\'' +
                ", mMacAddressIndex='" + macAddressIndex + '\'' +
                ", mManager='" + manager + '\'' +
                ", mLocalAuthCount=" + localAuthCount +
                ", minAdminPassword=" +minAdminPassword+
                "} " + super.toString();
    }

    /**
     * Block layout: 0-23 chip id, 24 battery as one decimal digit, 25-26 auth count in hex, 27
     * first MAC index character, 28 category character (read later as hex), 29-52 auth id, 53-55
     * rest of the MAC index. For example, "0A" at 25-26 gives an auth count of 10. A non-digit at
     * 24 or non-hex text at 25-26 throws NumberFormatException.
     */
    protected void parseChipInfo(String chipInfo) {
        chipId = chipInfo.substring(0, 24);
        batteryLife = Integer.parseInt(chipInfo.substring(24, 25));
        authCount = Integer.parseInt(chipInfo.substring(25, 27),16);
        lockCategory = chipInfo.substring(28, 29);
        authId = chipInfo.substring(29, 53);
        // The MAC index joins the character at 27 with the three at 53-55, giving four characters.
        macAddressIndex = chipInfo.substring(27, 28) + chipInfo.substring(53, 56);
        manager = authId.equals(uuid) ? "01" : "00";
    }


    public String getUUID() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setChipId(String chipId) {
        this.chipId = chipId;
    }

    public void setBatteryLife(int batteryLife) {
        this.batteryLife = batteryLife;
    }

    public void setAuthCount(int authCount) {
        this.authCount = authCount;
    }

    public void setLockCategory(String lockCategory) {
        // Takes decimal text and stores it as hex, so "12" is stored as "c" and reads back as 12.
        // Non-numeric text throws NumberFormatException.
        this.lockCategory = Integer.toHexString(Integer.parseInt(lockCategory));
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public void setMacAddressIndex(String macAddressIndex) {
        this.macAddressIndex = macAddressIndex;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getChipId() {
        return chipId;
    }

    public int getBatteryLife() {
        return batteryLife;
    }

    public int getAuthCount() {
        return authCount;
    }

    public String getAuthId() {
        return authId;
    }

    public String getMacAddressIndex() {
        return macAddressIndex;
    }

    /**
     * Parses the stored hex text, so "a" gives 10. A null or non-hex category gives -1.
     */
    public int getLockCategoryValue() {
        int value = -1;
        try {
            value = Integer.parseInt(lockCategory, 16);
        } catch (Exception e) {
            value = -1;
        }
        return value;
    }

    public int getLocalAuthCount() {
        return localAuthCount;
    }

    public void setLocalAuthCount(int localAuthCount) {
        this.localAuthCount = localAuthCount;
    }

    /**
     * Any value other than 00 counts as admin. The manager must already be set, by a parse,
     * setManager or setIsAdmin.
     */
    public boolean isAdmin()
    {
        return !manager.equals("00");
    }

    public String getMinAdminPassword() {
        return minAdminPassword;
    }

    public void setMinAdminPassword(String minAdminPassword) {
        this.minAdminPassword = minAdminPassword;
    }

    // The names KeyDatabase stores these fields under.

    /** The auth id: the UUID of the key the lock holds as its pairing. */
    public String getImpowerId() {
        return authId;
    }

    public void setImpowerId(String impowerId) {
        this.authId = impowerId;
    }

    public int getBattery() {
        return batteryLife;
    }

    /**
     * These aliases share their fields with the setters above, so a write through either name is
     * seen by both getters.
     */
    public void setBattery(int battery) {
        this.batteryLife = battery;
    }

    public int getAuthorTimes() {
        return authCount;
    }

    public void setAuthorTimes(int authorTimes) {
        this.authCount = authorTimes;
    }

    public int getLocalAuthorTimes() {
        return localAuthCount;
    }

    public void setLocalAuthorTimes(int localAuthorTimes) {
        this.localAuthCount = localAuthorTimes;
    }

    /** The category as stored (hex text), unlike setLockCategory which takes decimal. */
    public String getCategory() {
        return lockCategory;
    }

    /**
     * Expects hex text: "12" passed here reads back as 18 from getLockCategoryValue.
     */
    public void setCategory(String category) {
        this.lockCategory = category;
    }

    /** "01" admin, "00" user. */
    public void setIsAdmin(String isAdmin) {
        this.manager = isAdmin;
    }
}
