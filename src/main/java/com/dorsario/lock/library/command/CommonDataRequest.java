/*
 * Type "89" common-data request. Its text payload writes the secret twice after the UUID, then
 * adds the time and the type suffix. encodeProto sends only the uid index, parsed with
 * Integer.valueOf, so a null or non-numeric index throws NumberFormatException.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLPublic;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class CommonDataRequest extends BaseRequest {
    public CommonDataRequest(String uuid, String secret) {
        super(uuid, "89");
        setSecret(secret);
    }

    @Override
    protected String buildPayload() {
        StringBuilder sb = new StringBuilder(48);

        sb.append(getTypePrefix())
            .append(getUUID())
            .append(getSecret())
            .append(getSecret())
            .append(getTime())
            .append(getTypeSuffix());

        return sb.toString();
    }

    @Override
    protected byte[] encodeProto() {
        TSLPublic.TSLCommonDataRequest tslCommonDataRequest = TSLPublic.TSLCommonDataRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .build();
        return tslCommonDataRequest.toByteArray();
    }

    @Override
    protected String getTime() {
        return timeFormat.format(new Date());
    }
}
