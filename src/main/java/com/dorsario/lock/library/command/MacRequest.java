/*
 * Overrides only the text form, which carries the device MAC address between the secret and fixed
 * '0' padding.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.library.BaseRequest;

/**
 * mac请求
 */
public class MacRequest extends BaseRequest {
    
    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(84);
        value.append(getHeader())
                .append(getUUID())
                .append(getSecret())
                .append(getMacAddress().replace(":", "").substring(2))
                .append("000000")
                .append(getFlagCode())
                .append("000000000000000000000000000000000000");
        return value.toString();
    }

    public MacRequest(String appName) {
        super(appName, "16");
    }
}
