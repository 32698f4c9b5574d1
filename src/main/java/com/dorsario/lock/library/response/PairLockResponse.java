/*
 * Reads the lock's reply to a pairing request into chip, version, type, flag and key fields, from
 * text or from a protobuf TSLPairingResponse, and then serves as the stored record of a paired
 * key. The text path finds "SUCC" and reads fixed offsets around it. It then takes the flag,
 * immediate and pairing-key values from between "***", "$$$" and "@@@" markers. Many getters below
 * are aliases for the same few values. Some prefer a value set from storage over the one the reply
 * gave.
 */
package com.dorsario.lock.library.response;

import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorsario.lock.TSLLocalResponse;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.util.Utils;

public class PairLockResponse extends OpenKeyResponse {
    /**
     * Six characters cut from the text reply; the protobuf path leaves it unset.
     */
    private String secret;
    private long extraFlag;
    /**
     * Set only through setName.
     */
    private String mName;
    private String lockType;
    private int flag;

    /**
     * The eight hex digits parseFlagField read, kept as text next to their value in flag.
     */
    private String flagText;
    private int immediate;
    private String pairingKey;
    private String model;
    private String softwareVersion;

    private String hardwareVersion;

    private String deviceId;
    private String sdkVersion;
    private String adminFlag;

    public String getPairingKey() {
        return pairingKey;
    }

    public void setPairingKey(String pairingKey) {
        this.pairingKey = pairingKey;
    }

    @Override
    protected int parseProtobuf(byte[] response) {
        TSLLocalResponse.TSLPairingResponse ret = null;
        try {
            ret = TSLLocalResponse.TSLPairingResponse.parseFrom(response);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return 3002;
        }
        if (ret != null) {
            if (LockManager.isLogEnabled()) {
                Log.i("BluetoothGatt", "doParseProtocbuf: " + ret.toString());
            }
            chipId = Utils.encodeHexString(ret.getChipId().toByteArray());
            immediate = ret.getImmediate();
            // Versions, key identifier, category and SDK version are kept as decimal text.
            softwareVersion = ret.getVersion() + "";
            hardwareVersion = ret.getHardwareVersion() + "";
            lockType = ret.getKeyIdentifier() + "";
            flag = ret.getFeatureFlag();
            setManager(ret.getIsAdmin() ? "01" : "00");
            setMacAddressIndex(String.format("%04d", ret.getIndex()));
            setLockCategory(ret.getKeyCate() + "");
            setBatteryLife(ret.getKeyBatV());
            setExtraFlag(ret.getExtraFlag());
            sdkVersion = ret.getSdkVersion() + "";
            model = ret.getModel();
            deviceId = ret.getDeviceId();
            minAdminPassword = ret.getMinAdminPassword();
        }
        // Reached only after parseFrom succeeded, so ret is set.
        return ret.getResponseCode();
    }

    @Override
    public String toString() {
        return "PairLockResponse{" +
                "mName='" + mName + '\'' +
                ", mSecret='" + secret + '\'' +
                ", mLockSoftwareVersion='" + softwareVersion + '\'' +
                ", mLockType='" + lockType + '\'' +
                ", mFlag='" + flag + '\'' +
                ", mExtraFlag='" + extraFlag + '\'' +
                "} " + super.toString();
    }

    @Override
    protected int parseData(String data) {
        int status = 0;
        int posSucc = data.indexOf("SUCC");
        if (posSucc > 0) {
            // Needs "SUCC" at position 63 or later; a smaller position makes substring throw
            // StringIndexOutOfBoundsException.
            parseChipInfo(data.substring(posSucc - 63));
            secret = data.substring(posSucc - 63 + 56, posSucc - 63 + 62);
            try {
                softwareVersion = data.substring(posSucc - 63 + 67, posSucc - 63 + 69);
                lockType = data.substring(posSucc - 63 + 69, posSucc - 63 + 72);
            } catch (Exception e) {
                softwareVersion="UnKnow";
                lockType="0";
            }

            parseFlagField(data);
            // When the reply runs more than 10 characters past "SUCC", its last two characters are
            // taken as the admin flag, and kept only if they are "00" or "01".
            if (data.length() > posSucc + 10) {
                String flag = data.substring(data.length() - 2);
                    if ("00".equals(flag)||"01".equals(flag)){
                        adminFlag=flag;
                    }
            }
            // Both of these search the whole reply for their markers, not just the part after
            // "SUCC".
            parseImmediateField(data);
            parsePairingKeyField(data);

        } else {
            status = 100004;
        }
        return status;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }


    // flag field: 8 hex digits after "@@@", closed by another "@@@"
    private void parseFlagField(String data) {
        // Needs at least 81 characters. It takes the 11 characters after the first "@@@" and uses
        // them only if they end in "@@@", reading the first 8 as hex, e.g. "@@@0000001A@@@" gives
        // flag 26.
        if (data.length() >= 81) {
            int flagStart = data.indexOf("@@@");
            if (flagStart >= 0) {
                String pairText = data.substring(flagStart + 3, flagStart + 14);
                if (pairText.endsWith("@@@")) {
                    flagText = pairText.substring(0, 8);
                    flag = Integer.parseInt(flagText, 16);
                }
            }
        }
    }

    private void parseImmediateField(String data) {
        // The first "@@@" both closes this field and opens the flag field. For example,
        // "***KEY$$$0A@@@0000001A@@@" gives immediate 10 and flag 26. The field is left as it was
        // when either marker is missing or "@@@" comes first.
        if (data.length() >= 84) {
            int immediateBegPos = data.indexOf("$$$");
            int immediateEndPos = data.indexOf("@@@");
            if (immediateBegPos >= 0 && immediateEndPos > 0 && immediateEndPos > immediateBegPos) {
                String immediateStr = data.substring(immediateBegPos + 3, immediateEndPos);
                immediate = Integer.parseInt(immediateStr, 16);
            }
        }
    }

    private void parsePairingKeyField(String data) {
        // The key is the raw text between the first "***" and the first "$$$", e.g. "KEY" in
        // "***KEY$$$0A@@@". It stays as it was when either marker is missing or they are out of
        // order.
        if (data.length() >= 84) {
            int pairingKeyBegPos = data.indexOf("***");
            int pairingKeyEndPos = data.indexOf("$$$");
            if (pairingKeyBegPos >= 0 && pairingKeyEndPos > 0 && pairingKeyEndPos > pairingKeyBegPos) {
                pairingKey = data.substring(pairingKeyBegPos + 3, pairingKeyEndPos);
            }
        }
    }

    @Override
    protected boolean isDataComplete(String data) {
        // Pairing replies end at "MSUCC" or "USUCC"; a bare "SUCC" alone does not complete them.
        return (data.contains("MSUCC")||data.contains("USUCC")||data.toUpperCase().contains("FAIL"));
    }

    public PairLockResponse(String data) {
        super(data);
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    public String getLockType() {
        return lockType;
    }

    public String getSecret() {
        return secret;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public long getExtraFlag() {
        return extraFlag;
    }

    public void setExtraFlag(long extraFlag) {
        this.extraFlag = extraFlag;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getImmediate() {
        return immediate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public boolean isStandardMode() {
        // Bits 2-4 of the extra flag must read 001 in binary: 0x05 passes and 0x0C fails.
        return (extraFlag & 0x1C) == 0x04;
    }

    public boolean isRemoteEnabled() {
        // Tests bit 5, e.g. extraFlag 0x24 gives true and 0x1F gives false.
        return (extraFlag & 0x20) > 0;
    }

    // Fields KeyDatabase keeps with a paired key.
    private String serverChipId;
    private String temp1;
    private String impowerKey;
    private String keyTypeName;

    /** The lock's chip id: as stored, else as the pairing reply gave it. */
    public String getServerChipId() {
        return serverChipId != null ? serverChipId : getChipId();
    }

    public void setServerChipId(String serverChipId) {
        this.serverChipId = serverChipId;
    }

    public String getTemp1() {
        return temp1;
    }

    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }

    /** The key's UUID; a row read from KeyDatabase keeps it as the impower key. */
    @Override
    public String getUUID() {
        String uuid = super.getUUID();
        // The parent's UUID wins; the impower key is used only when that is null.
        return uuid != null ? uuid : impowerKey;
    }

    public void setImpowerKey(String impowerKey) {
        this.impowerKey = impowerKey;
    }

    /** KeyDatabase keeps the lock's device type of the pairing reply under this name. */
    public String getKeyTypeName() {
        // A stored name wins over the lockType the reply gave.
        return keyTypeName != null ? keyTypeName : lockType;
    }

    public void setKeyTypeName(String keyTypeName) {
        this.keyTypeName = keyTypeName;
    }

    /** Code the open logs name the lock by: its server id, else its chip id. */
    public String getLockCode() {
        // Unlike getServerChipId, an empty server id also falls back to the chip id.
        return TextUtils.isEmpty(serverChipId) ? getChipId() : serverChipId;
    }

    // The lock's MAC address is its id in KeyDatabase; screens name it in several ways.

    public String getKeyId() {
        // getKeyId, getMac, getLockId, getPairKey, getKey and getDeviceMac all return getAddress,
        // so they always agree.
        return getAddress();
    }

    public String getMac() {
        return getAddress();
    }

    public String getLockId() {
        return getAddress();
    }

    public String getPairKey() {
        return getAddress();
    }

    /** Numeric device type of the lock, as the pairing reply gave it. */
    public String getDeviceType() {
        // Unlike getKeyTypeName, the reply's lockType wins here and the stored name is only the
        // fallback.
        return getLockType() != null ? getLockType() : keyTypeName;
    }

    /** This phone's user slot in the lock. */
    public String getLockUserId() {
        return getMacAddressIndex();
    }

    /** The key's id in the key list (LockKeyDatabase keys a paired lock's row by its chip id). */
    public String getId() {
        // The same chip id that getLockCode and getServerChipId fall back to.
        return getChipId();
    }

    public String getKey() {
        return getAddress();
    }

    public String getDeviceMac() {
        return getAddress();
    }

    public void setUUID(String uuid) {
        // Forwards to the parent's setUuid; getUUID still prefers that value over the impower key.
        setUuid(uuid);
    }

    /** Slot index of this phone's key in the lock. */
    public String getIndex() {
        return getMacAddressIndex();
    }

    public void setIndex(String index) {
        // Writes the same slot index that getIndex and getLockUserId read.
        setMacAddressIndex(index);
    }

    /** Battery level digit the lock reported (0-9). */
    public int getBatteryLevel() {
        return getBatteryLife();
    }

    /** Lock category, the type Utils.getDeviceTypeName names. */
    public int getType() {
        return getLockCategoryValue();
    }

    public boolean hasAdminPermission() {
        // Alias of the parent's isAdmin, which the protobuf path feeds through setManager.
        return isAdmin();
    }

    /** Offline passwords issued on this phone (Utils.generateVerifyCode counts them). */
    public int getPasswordCounter() {
        return getLocalAuthCount();
    }

    /** Offline passwords the lock had seen when it last reported; at most 10 may be outstanding. */
    public int getBasePasswordCounter() {
        return getAuthCount();
    }

    /** Keys of this lock may be shared (remote flag of the pairing reply). */
    public boolean isShareEnabled() {
        // Same test as isRemoteEnabled: bit 5 of extraFlag.
        return isRemoteEnabled();
    }

    /** Standard-mode locks keep a list of paired keys ("17"). */
    public boolean supportsPairing() {
        // Same test as isStandardMode: bits 2-4 of extraFlag must read 001.
        return isStandardMode();
    }
}
