/*
 * Type "105" modify-user request with an empty text payload. The protobuf carries the uid index,
 * the target user id, and the old and new info strings from the constructor. A null info string
 * makes its protobuf setter throw NullPointerException.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLKeyLog;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class ModifyUserRequest extends BaseRequest {
    /**
     * The defaults -1 and "" are always replaced by the constructor's arguments.
     */
    private int uid = -1;
    private String infoOld = "";
    private String infoNew = "";

    public ModifyUserRequest(String uuid, int uidIndex, String infoOld, String infoNew) {
        super(uuid, "105");
        this.uid = uidIndex;
        this.infoOld = infoOld;
        this.infoNew = infoNew;
    }

    @Override
    protected String buildPayload() {
        return "";
    }

    @Override
    protected byte[] encodeProto() {
        TSLKeyLog.TSLModifyUserRequest tslModifyUserRequest = TSLKeyLog.TSLModifyUserRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setUserId(uid)
                .setInfoOld(infoOld)
                .setInfoNew(infoNew)
                .build();
        return tslModifyUserRequest.toByteArray();
    }

    @Override
    protected String getTime() {
        return timeFormat.format(new Date());
    }
}
