/*
 * Builds a Wi-Fi setting request. The text form appends the SSID padded to 30 and the password
 * padded to 14 with '#', then "00". The protobuf form sends the raw SSID and password with the uid
 * index. Nothing in this class sets the two fields.
 */
package com.dorsario.lock.library.command;

import android.text.TextUtils;

import com.dorsario.lock.TSLDeviceSet;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class WifiSetRequest extends BaseRequest {


    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(94);
        value.append(getHeader())
                .append(getUUID())
                .append(getSecret())
                .append(getTime())
                .append(getUidIndex())
                .append(getFlagCode())
                .append(getSsid())
                .append(getPassword())
                .append("00");
        return value.toString();
    }

    @Override
    protected byte[] genProtoData() {
        TSLDeviceSet.TSLWIFISetRequest request = TSLDeviceSet.TSLWIFISetRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setWifiPassword(wifiPassword)
                .setSsid(ssid)
                .build();
        return request.toByteArray();
    }

    private String wifiPassword;
    private String ssid;

    /**
     * An SSID of 30 or more characters is returned whole, and a null or empty one is returned
     * unchanged; "Home" gets 26 '#'.
     */
    public String getSsid() {
        if (TextUtils.isEmpty(ssid) || ssid.length() >= 30) {
            return ssid;
        }
        StringBuilder sb = new StringBuilder(30);
        sb.append(ssid);
        while (sb.length() < 30) {
            sb.append('#');
        }
        return sb.toString();
    }


    /**
     * A null password counts as empty and becomes 14 '#', and one of 14 or more characters is
     * returned whole. Neither getter changes its field.
     */
    public String getPassword() {
        if (!TextUtils.isEmpty(wifiPassword) && wifiPassword.length() >= 14) {
            return wifiPassword;
        }
        StringBuilder sb = new StringBuilder(14);
        if (wifiPassword != null) {
            sb.append(wifiPassword);
        }
        while (sb.length() < 14) {
            sb.append('#');
        }
        return sb.toString();
    }

    @Override
    protected String getTime() {
        return dateFormat.format(new Date());
    }

    protected WifiSetRequest() {
        super(null, null);
    }
}
