/*
 * Configures a lock's network: DHCP on or off, plus IP address, gateway, netmask and DNS. In the
 * text payload, the phone value and the DHCP flag "01" or "00" come first, then each address as
 * eight hex digits from ipToHex. encodeProto sends the uid index, the flag as 1 or 0, and the four
 * addresses as dotted strings. Those strings must be non-null there, because protobuf setters
 * reject null.
 */
package com.dorsario.lock.library.command;

import android.text.TextUtils;

import com.dorsario.lock.TSLDeviceSet;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class NetConfigRequest extends BaseRequest {
    private boolean dhcpEnable;
    private String ipAddress;
    private String gatewayAddress;
    private String netMask;
    private String dns;
    /**
     * Shadows the inherited uid index. The overridden getter and setter use only this field.
     */
    private String uidIndex;
    private String phone;

    @Override
    protected String buildPayload() {
        StringBuilder sb = new StringBuilder(98);

        sb.append(getTypePrefix())
                .append(getUUID())
                .append(getSecret())
                .append(getTime())
                .append(getUidIndex())
                .append(getTypeSuffix())
                .append(getPhone())
                .append(dhcpEnable ? "01" : "00")
                .append(ipToHex(getIpAddress()))
                .append(ipToHex(getGatewayAddress()))
                .append(ipToHex(getNetMask()))
                .append(ipToHex(getDns()));

        return sb.toString();
    }

    @Override
    protected byte[] encodeProto() {
        TSLDeviceSet.TSLNetConfigRequest tslNetConfigRequest = TSLDeviceSet.TSLNetConfigRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setDhcpEnable(dhcpEnable ? 1 : 0)
                .setIpAddress(ipAddress)
                .setGatewayAddress(gatewayAddress)
                .setNetMask(netMask)
                .setDns(dns)
                .build();
        return tslNetConfigRequest.toByteArray();
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getGatewayAddress() {
        return gatewayAddress;
    }

    public String getNetMask() {
        return netMask;
    }

    public String getDns() {
        return dns;
    }

    private String ipToHex(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return "00000000";
        } else {
            String[] tmp = ip.split("\\."); //ip为原ip地址字符串
            StringBuffer sb = new StringBuffer();
            for (String s : tmp) {
                String hex = "";
                try {
                    Integer i = new Integer(s);
                    hex += Integer.toHexString(i);
                } catch (Exception e) {

                }
                int length = hex.length();
                // Left-pads a single digit, so "a" becomes "0a". Longer hex is kept as it is.
                if (length < 2) {
                    for (int i = 0; i < (2 - length); i++) {
                        hex = "0" + hex;
                    }
                }
                sb.append(hex);
            }
            return sb.toString();
        }
    }

    @Override
    public String getUidIndex() {
        return uidIndex;
    }

    @Override
    protected String getTime() {
        return timeFormat.format(new Date());
    }

    @Override
    public void setUidIndex(String uidIndex) {
        this.uidIndex = uidIndex;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Passes null for UUID and type and leaves every field unset here.
     */
    protected NetConfigRequest() {
        super(null, null);
    }
}
