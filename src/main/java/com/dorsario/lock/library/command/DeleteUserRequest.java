/*
 * Type "106" delete-user request with an empty text payload. Only the protobuf form carries data:
 * the sender's uid index and the user id passed to the constructor.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLKeyLog;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class DeleteUserRequest extends BaseRequest {
    /**
     * The constructor always overwrites this, so the -1 initializer never reaches encodeProto.
     */
    private int uid = -1;

    public DeleteUserRequest(String uuid, int uidIndex) {
        super(uuid, "106");
        this.uid = uidIndex;
    }

    @Override
    protected String buildPayload() {
        return "";
    }

    @Override
    protected byte[] encodeProto() {
        TSLKeyLog.TSLDelUserRequest tslDelUserRequest = TSLKeyLog.TSLDelUserRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setUserId(uid)
                .build();
        return tslDelUserRequest.toByteArray();
    }

    @Override
    protected String getTime() {
        return timeFormat.format(new Date());
    }
}
