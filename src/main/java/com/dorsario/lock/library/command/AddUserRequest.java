/*
 * Builds an add-user request whose content is only a protobuf TSLAddUserRequest. The message holds
 * the uid index, a fixed type of 2, the info text and the admin flag, and getTime stamps the
 * current date.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLKeyLog;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class AddUserRequest extends BaseRequest {

    @Override
    protected String genSendString() {
        // There is no text form; info and admin appear only in genProtoData's message.
        return "";
    }

    @Override
    protected byte[] genProtoData() {
        TSLKeyLog.TSLAddUserRequest request = TSLKeyLog.TSLAddUserRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setType(2)
                .setInfo(info)
                .setIsAdmin(admin)
                .build();

        return request.toByteArray();
    }

    @Override
    protected String getTime() {
        return dateFormat.format(new Date());
    }

    private String info = "";
    private boolean admin = false;

    public AddUserRequest(String app, String info, boolean admin) {
        super(app, "104");
        this.info = info;
        this.admin = admin;
    }
}
