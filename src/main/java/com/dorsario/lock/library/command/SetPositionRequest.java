/*
 * Type "54" text request that sets a position, with the secret written twice after the UUID. There
 * is no time field; "0000" fills that slot. Next comes the position as four uppercase hex digits,
 * so 300 becomes "012C", then "01".
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.library.BaseRequest;

public class SetPositionRequest extends BaseRequest {
    private final int mPosition;

    public SetPositionRequest(String uuid, int position) {
        super(uuid, "54");
        this.mPosition = position;
    }

    @Override
    protected String buildPayload() {
        StringBuilder sb = new StringBuilder(64);
        sb.append(getTypePrefix())
                .append(getUUID())
                .append(getSecret())
                .append(getSecret())
                .append("0000")
                .append(String.format("%04X", mPosition))
                .append("01")
                .append(getTypeSuffix());
        return sb.toString();
    }
}
