/*
 * Text request whose payload puts a key value where other requests put the uid index, followed by
 * the type suffix and 36 zero characters. The two-argument constructor uses type "21". The
 * three-argument one takes the type as a parameter, so subclasses send this same layout under
 * another code.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class NetRequestBase extends BaseRequest {
    public final String key;

    public NetRequestBase(String uuid, String newKey) {
        super(uuid, "21");
        this.key = newKey;
    }

    public NetRequestBase(String type, String uuid, String newKey) {
        super(uuid, type);
        this.key = newKey;
    }

    @Override
    protected String buildPayload() {
        StringBuilder sb = new StringBuilder(84);

        sb.append(getTypePrefix())
            .append(getUUID())
            .append(getSecret())
            .append(getTime())
            .append(getKey())
            .append(getTypeSuffix())
            .append("000000000000000000000000000000000000");

        return sb.toString();
    }

    public String getKey() {
        return key;
    }

    @Override
    protected String getTime() {
        return timeFormat.format(new Date());
    }
}
