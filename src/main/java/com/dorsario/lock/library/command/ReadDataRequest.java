/*
 * Builds a data-read request. The text form is header, UUID, the secret twice, current time and
 * flag code. The protobuf form is a TSLCommonDataRequest holding only the uid index.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLPublic;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class ReadDataRequest extends BaseRequest {
    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(48);
        value.append(getHeader())
                .append(getUUID())
                .append(getSecret())
                .append(getSecret())
                .append(getTime())
                .append(getFlagCode());
        return value.toString();
    }

    @Override
    protected byte[] genProtoData() {
        // Integer.valueOf throws NumberFormatException if the uid index is null or not decimal.
        TSLPublic.TSLCommonDataRequest request = TSLPublic.TSLCommonDataRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .build();
        return request.toByteArray();
    }

    @Override
    protected String getTime() {
        return dateFormat.format(new Date());
    }

    public ReadDataRequest(String appName) {
        super(appName, "51");
    }
}
