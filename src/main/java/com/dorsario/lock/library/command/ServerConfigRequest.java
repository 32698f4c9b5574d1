/*
 * Builds a server network setting request. The text form appends the phone, then the product key
 * and server address each fitted to 32 characters, then the port as at least four hex digits. The
 * protobuf form sends address, port, uid index and product key as read from the fields. The
 * fitting helpers write their results back into those same fields, and nothing in this class sets
 * them otherwise.
 */
package com.dorsario.lock.library.command;

import android.text.TextUtils;

import com.dorsario.lock.TSLDeviceSet;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class ServerConfigRequest extends BaseRequest {
    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(132);
        value.append(getHeader())
                .append(getUUID())
                .append(getSecret())
                .append(getTime())
                .append(getUidIndex())
                .append(getFlagCode())
                .append(getPhone())
                .append(getProductKey())
                .append(getServerAddress())
                .append(getPortHex());
        return value.toString();
    }

    @Override
    protected byte[] genProtoData() {
        TSLDeviceSet.TSLServerNetConfigRequest request = TSLDeviceSet.TSLServerNetConfigRequest.newBuilder()
                .setServerAddress(serverAddress)
                .setPort(Integer.valueOf(port))
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setProductKey(productKey)
                .build();
        return request.toByteArray();
    }

    private String serverAddress;
    private String productKey;
    private String port;
    private String phone;
    private String uidIndex;

    /**
     * Pads a short key with '#' to 32 and cuts a long one to 32, so "abc" gives "abc" plus 29 '#'.
     * The result is stored back, so a later call finds 32 characters and returns it unchanged.
     */
    private String getProductKey() {
        if (!TextUtils.isEmpty(productKey)) {
            if (productKey.length() < 32) {
                int length = productKey.length();
                for (int i = 0; i < 32 - length; i++) {
                    productKey += '#';
                }
            } else {
                productKey = productKey.substring(0, 32);
            }
        } else {
            // An empty key gets 32 '0' characters.
            for (int i = 0; i < 32; i++) {
                productKey += '0';
            }
        }

        return productKey;
    }

    private String getServerAddress() {
        // Addresses of 32 characters or more are cut to 32; an empty address gets 32 '0'.
        if (!TextUtils.isEmpty(serverAddress) && serverAddress.length() < 32) {
            int length = serverAddress.length();
            for (int i = 0; i < 32 - length; i++) {
                serverAddress += '#';
            }
        } else if (!TextUtils.isEmpty(serverAddress)) {
            serverAddress = serverAddress.substring(0, 32);
        } else {
            for (int i = 0; i < 32; i++) {
                serverAddress += '0';
            }
        }
        return serverAddress;
    }

    /**
     * Turns a decimal port into lowercase hex and left-pads it to four: 8080 gives "1f90", and 80
     * gives "50", then "0050". A port that fails to parse keeps its text and gets the same
     * padding, an empty one becomes "0000", and a port above 65535 keeps all its digits.
     */
    private String getPortHex() {

        try {
            // The hex text replaces the port field itself.
            port = "" + Integer.toHexString(Integer.parseInt(port));
        } catch (Exception e) {

        }

        if (!TextUtils.isEmpty(port) && port.length() < 4) {
            int length = port.length();
            for (int i = 0; i < 4 - length; i++) {
                port = "0" + port;
            }
        } else if (TextUtils.isEmpty(port)) {
            for (int i = 0; i < 4; i++) {
                port = port + "0";
            }
        }

        return port;
    }

    @Override
    public String getUidIndex() {
        return uidIndex;
    }

    @Override
    protected String getTime() {
        return dateFormat.format(new Date());
    }

    @Override
    public void setUidIndex(String uidIndex) {
        this.uidIndex = uidIndex;
    }

    public String getPhone() {
        return phone;
    }

    protected ServerConfigRequest() {
        super(null, null);
    }
}
