/*
 * Overrides only the text form, which ends with the phone after the uid index and flag code. The
 * constructor is protected and passes nulls to BaseRequest, and nothing in this class sets phone.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class PhoneRequest extends BaseRequest {

    private String phone;

    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(64);
        value.append(getHeader())
                .append(getUUID())
                .append(getSecret())
                .append(getTime())
                .append(getUidIndex())
                .append(getFlagCode())
                .append(phone);
        return value.toString();
    }

    @Override
    protected String getTime() {
        return dateFormat.format(new Date());
    }

    protected PhoneRequest() {
        super(null, null);
    }
}
