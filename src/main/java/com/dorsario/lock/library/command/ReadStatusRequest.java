/*
 * Builds a status-read request. The text form puts the secret once, then the current time, six '0'
 * characters, the flag code and a run of '0' padding. The protobuf form is a TSLCommonDataRequest
 * with just the uid index.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLPublic;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

/**
 * 状态读取
 */
public class ReadStatusRequest extends BaseRequest {

    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(64);
        value.append(getHeader())
                .append(getUUID())
                .append(getSecret())
                .append(getTime())
                .append("000000")
                .append(getFlagCode())
                .append("000000000000000000000000000000000000");
        return value.toString();
    }

    @Override
    protected byte[] genProtoData() {
        // Integer.valueOf needs a decimal uid index, otherwise it throws NumberFormatException.
        TSLPublic.TSLCommonDataRequest request = TSLPublic.TSLCommonDataRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .build();
        return request.toByteArray();
    }

    @Override
    protected String getTime() {
        return dateFormat.format(new Date());
    }

    public ReadStatusRequest(String appName) {
        super(appName, "69");
    }
}
