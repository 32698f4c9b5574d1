/*
 * Carries a paired lock's details as Gson-mapped fields and converts them to and from
 * PairLockResponse. The constructor flattens a response: colons are stripped from the MAC, battery
 * and category become strings, and the admin boolean becomes "01" or "00". toDeviceInfo reverses
 * this. It puts the colons back through getMac, parses battery back to an integer and trims the
 * index to its last four characters.
 */
package com.dorsario.lock.key.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dorsario.lock.library.response.PairLockResponse;

public class LockDeviceBean  {

    @SerializedName("mac")
    public String mac;
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("type")
    public String type;
    @SerializedName("name")
    public String mName;

    /*锁上蓝牙密码*/
    @SerializedName("password")
    public String password;

    @SerializedName("chipid")
    public String chipId;

    @SerializedName("impowerid")
    public String impowerId;
    /*电池电量*/
    @SerializedName("bat")
    public String battery;
    /*锁类型*/
    @SerializedName("cate")
    public String category;
    /*扫描时,rssi*/
    @SerializedName("beaconrssi")
    public int beaconRssi;

    @SerializedName("index")
    public String index;
    @SerializedName("version")
    public String version;

    /*设备标识*/
    @SerializedName("flag")
    public int flag;
    @SerializedName("extraFlag")
    public long extraFlag;


    @SerializedName("isadmin")
    public String isAdmin;

    public LockDeviceBean(PairLockResponse deviceInfo) {
        // The MAC is stored without separators, so "AA:BB:CC" is kept as "AABBCC". getMac restores
        // them.
        mac = deviceInfo.getMac().replaceAll(":", "");
        mName = deviceInfo.getName();
        password = deviceInfo.getSecret();
        chipId = deviceInfo.getChipId();
        impowerId = deviceInfo.getImpowerId();
        battery = String.valueOf(deviceInfo.getBattery());
        category = String.valueOf(deviceInfo.getCategory());
        beaconRssi = deviceInfo.getImmediate();
        isAdmin = deviceInfo.isAdmin()?"01":"00";
        index = deviceInfo.getIndex();
        version = deviceInfo.getSoftwareVersion();
        type = deviceInfo.getLockType();
        uuid = deviceInfo.getUUID();
        flag = deviceInfo.getFlag();
        extraFlag = deviceInfo.getExtraFlag();
    }

    public PairLockResponse toDeviceInfo() {
        PairLockResponse response = new PairLockResponse(getMac());
        response.setName(mName);
        response.setSecret(password);
        response.setChipId(chipId);
        response.setImpowerId(impowerId);
        // Integer.valueOf parses the string written by the constructor, so battery must hold a
        // decimal integer here or a NumberFormatException is thrown.
        response.setBattery(Integer.valueOf(battery));
        response.setCategory(category);
        // Both "1" and "01" count as admin and become "01". Any other value becomes "00".
        if (isAdmin.equals("1") || isAdmin.equals("01")) {
            response.setIsAdmin("01");
        } else {
            response.setIsAdmin("00");
        }
        // keep only the last four characters of the index
        if (!TextUtils.isEmpty(index) && index.length() > 4) {
            // For example, "00012345" becomes "2345". Null, empty or shorter indexes pass through
            // unchanged.
            response.setIndex(index.substring(index.length() - 4, index.length()));
        } else {
            response.setIndex(index);
        }
        response.setSoftwareVersion(version);
        response.setLockType(type);
        response.setUUID(uuid);
        response.setFlag(flag);
        response.setExtraFlag(extraFlag);
        return response;
    }

    /**
     * Splits an even-length string into two-character pairs joined by colons, so "AABBCCDDEEFF"
     * becomes "AA:BB:CC:DD:EE:FF". Null, empty or odd-length input is returned as is.
     */
    private String addColons(String mac) {
        if (TextUtils.isEmpty(mac) || mac.length() == 0 || mac.length() % 2 != 0) return mac;
        final int pieces = mac.length() / 2;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < pieces; i++) {
            sb.append(mac.substring(i * 2, (i + 1) * 2));
            sb.append(":");
        }
        // Drops the colon appended after the last pair.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public String getMac() {
        return addColons(mac);
    }
}
