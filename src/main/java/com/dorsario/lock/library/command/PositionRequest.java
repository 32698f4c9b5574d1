/*
 * Overrides only the text form: the secret twice, then "0000", the position as four uppercase hex
 * digits, "01" and the flag code.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.library.BaseRequest;

public class PositionRequest extends BaseRequest {

    private final int mPosition;

    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(64);
        value.append(getHeader())
                .append(getUUID())
                .append(getSecret())
                .append(getSecret())
                .append("0000")
                .append(String.format("%04X", mPosition))
                .append("01")
                .append(getFlagCode());
        return value.toString();
    }


    public PositionRequest(String app, int position) {
        super(app, "52");
        mPosition = position;
    }
}
