/*
 * Type "103" common-data query with an empty text payload. Only the protobuf carries content: a
 * TSLCommonDataRequest holding the uid index, which must parse as an integer.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLPublic;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class QueryCommonDataRequest extends BaseRequest {
    public QueryCommonDataRequest(String uuid) {
        super(uuid, "103");
    }

    @Override
    protected String buildPayload() {
        return "";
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
