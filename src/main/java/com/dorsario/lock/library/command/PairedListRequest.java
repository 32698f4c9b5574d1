/*
 * Builds a paired-list request. The text form carries the current time, the pair flag ("022144"
 * when paired, "000000" otherwise), the flag code and '0' padding. The protobuf form holds the uid
 * index and the current time in seconds.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLLocalKey;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

/**
 * 配对列表
 */
public class PairedListRequest extends BaseRequest {

    private final boolean paired;

    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(48);
        value.append(getHeader())
                .append(getUUID())
                .append(getSecret())
                .append(getTime())
                .append(getPairFlag())
                .append(getFlagCode())
                .append("000000000000000000000000000000000000");
        return value.toString();
    }

    @Override
    protected byte[] genProtoData() {
        // Seconds since the epoch, cast to int.
        int time = (int) (System.currentTimeMillis() / 1000);
        TSLLocalKey.TSLKeyPairedListRequest request = TSLLocalKey.TSLKeyPairedListRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setCurretnTime(time)
                .build();
        return request.toByteArray();
    }


    /**
     * Always six characters, so the text form keeps the same layout either way.
     */
    public String getPairFlag() {
        return paired ? "022144" : "000000";
    }

    @Override
    protected String getTime() {
        return dateFormat.format(new Date());
    }

    public PairedListRequest(String app, boolean paired) {
        super(app, "17");
        this.paired = paired;
    }


}
