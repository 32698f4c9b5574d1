/*
 * Type "102" request for one page of the user list. The text payload is empty. The protobuf
 * carries the uid index, the page number from the constructor and a fixed count of 10 per page.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLKeyLog;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class GetUserListRequest extends BaseRequest {
    private int page = 0;

    public GetUserListRequest(String uuid, int page) {
        super(uuid, "102");
        this.page = page;
    }

    @Override
    protected String buildPayload() {
        return "";
    }

    @Override
    protected byte[] encodeProto() {
        TSLKeyLog.TSLGetUserListRequest tslGetUserListRequest = TSLKeyLog.TSLGetUserListRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setCount(10)
                .setPage(page)
                .build();
        return tslGetUserListRequest.toByteArray();
    }

    @Override
    protected String getTime() {
        return timeFormat.format(new Date());
    }
}
