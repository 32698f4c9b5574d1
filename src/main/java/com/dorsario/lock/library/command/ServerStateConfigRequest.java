/*
 * Builds a server state setting request. The text form appends the phone, "00" when isOpen is true
 * or "01" when false, the server address padded to 50, and the port as hex. The protobuf form
 * sends address, port and uid index from the fields. Nothing in this class sets the fields, and
 * the helpers write their results back into them.
 */
package com.dorsario.lock.library.command;

import android.text.TextUtils;

import com.dorsario.lock.TSLDeviceSet;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class ServerStateConfigRequest extends BaseRequest {
    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(120);
        value.append(getHeader())
                .append(getUUID())
                .append(getSecret())
                .append(getTime())
                .append(getUidIndex())
                .append(getFlagCode())
                .append(getPhone())
                .append(isOpen ? "00" : "01")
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
                .build();
        return request.toByteArray();
    }

    private String serverAddress;
    private String port;
    private String phone;
    private String uidIndex;
    private boolean isOpen;



    /**
     * Pads a shorter address with '#' up to 50, so a 20-character address gets 30. Longer
     * addresses are kept whole and an empty one stays empty, unlike the 32-character fitting in
     * ServerConfigRequest.
     */
    private String getServerAddress() {
        if (!TextUtils.isEmpty(serverAddress) && serverAddress.length() < 50) {
            int length = serverAddress.length();
            for (int i = 0; i < 50 - length; i++) {
                serverAddress = serverAddress + ('#');
            }
        }
        return serverAddress;
    }

    /**
     * Same hex conversion as ServerConfigRequest (80 becomes "0050"), but an empty port stays
     * empty instead of becoming "0000".
     */
    private String getPortHex() {
        try {
            port = "" + Integer.toHexString(Integer.parseInt(port));
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(port) && port.length() < 4) {
            int length = port.length();
            for (int i = 0; i < 4 - length; i++) {
                port = "0" + port;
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

    protected ServerStateConfigRequest() {
        super(null, null);
    }
}
