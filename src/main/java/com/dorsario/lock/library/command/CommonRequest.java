/*
 * Builds a generic request with two forms. The text form joins header, UUID, secret, current time,
 * six '0' characters and the flag code. The protobuf form is a TSLCommonDataRequest carrying only
 * the uid index.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLPublic;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

/**
 * 通用的请求
 */
public class CommonRequest extends BaseRequest {
    
    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(48);
        value.append(getHeader())
                .append(getUUID())
                .append(getSecret())
                .append(getTime())
                .append("000000")
                .append(getFlagCode());
        return value.toString();
    }

    @Override
    protected byte[] genProtoData() {
        TSLPublic.TSLCommonDataRequest request = TSLPublic.TSLCommonDataRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .build();
        return request.toByteArray();
    }

    public CommonRequest(String appName) {
        super(appName, "03");
    }

    @Override
    protected String getTime() {
        return dateFormat.format(new Date());
    }
}
