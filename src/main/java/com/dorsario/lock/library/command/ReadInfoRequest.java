/*
 * Builds an info-read request with the same two forms as ReadDataRequest, passing "55" to
 * BaseRequest instead of "51". The text form repeats the secret before the time and flag code.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLPublic;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class ReadInfoRequest extends BaseRequest {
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
        // A null or non-decimal uid index makes Integer.valueOf throw NumberFormatException.
        TSLPublic.TSLCommonDataRequest request = TSLPublic.TSLCommonDataRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .build();
        return request.toByteArray();
    }

    @Override
    protected String getTime() {
        return dateFormat.format(new Date());
    }

    public ReadInfoRequest(String appName) {
        super(appName, "55");
    }
}
