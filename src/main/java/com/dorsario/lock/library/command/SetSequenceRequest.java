/*
 * Type "53" text request that sets a sequence position, with the constructor's secret written
 * twice after the UUID. After the altTimeFormat time, the position appears as at least two decimal
 * digits, so 7 becomes "07" and 123 stays "123". Then come "01" and the type suffix.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class SetSequenceRequest extends BaseRequest {
    private final int position;

    public SetSequenceRequest(String uuid, String secret, int position) {
        super(uuid, "53");
        this.position = position;
        setSecret(secret);
    }

    @Override
    protected String buildPayload() {
        StringBuilder sb = new StringBuilder(64);

        sb.append(getTypePrefix())
                .append(getUUID())
                .append(getSecret())
                .append(getSecret())
                .append(getTime())
                .append(String.format("%02d", position))
                .append("01")
                .append(getTypeSuffix());

        return sb.toString();
    }

    @Override
    protected String getTime() {
        return altTimeFormat.format(new Date());
    }
}
