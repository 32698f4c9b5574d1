/*
 * Asks for one page of open records through a protobuf TSLGetOpenRecordRequest. The message holds
 * the uid index, a fixed count of 10 and the constructor's page, and the text form is empty.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLKeyLog;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

/**
 * 开锁记录请求
 */
public class OpenRecordRequest extends BaseRequest {

    private int page = 0;

    @Override
    protected String genSendString() {
        return "";
    }

    @Override
    protected byte[] genProtoData() {
        TSLKeyLog.TSLGetOpenRecordRequest request  = TSLKeyLog.TSLGetOpenRecordRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setCount(10)
                .setPage(page)
                .build();

        return request.toByteArray();
    }

    @Override
    protected String getTime() {
        return dateFormat.format(new Date());
    }

    public OpenRecordRequest(String app, int page) {
        super(app, "101");
        // The page goes into the message as given, with no range check.
        this.page = page;
    }
}
