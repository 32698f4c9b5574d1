/*
 * Builds a set-RSA request. The text form appends the phone and the RSA text padded with '#' after
 * the header, UUID, secret, time, uid index and flag code. The protobuf form carries the uid index
 * and the unpadded RSA text. The uid index lives in a local field behind the overridden getter and
 * setter. The constructor is protected and passes nulls to BaseRequest, and nothing here sets rsa
 * or phone.
 */
package com.dorsario.lock.library.command;

import android.text.TextUtils;

import com.dorsario.lock.TSLDeviceSet;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class RsaRequest extends BaseRequest {
    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(314);
        value.append(getHeader())
                .append(getUUID())
                .append(getSecret())
                .append(getTime())
                .append(getUidIndex())
                .append(getFlagCode())
                .append(getPhone())
                .append(getRsa());
        return value.toString();
    }

    @Override
    protected byte[] genProtoData() {
        TSLDeviceSet.TSLSetRsaRequest request = TSLDeviceSet.TSLSetRsaRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setRsa(rsa)
                .build();
        return request.toByteArray();
    }

    private String rsa;
    private String phone;
    private String uidIndex;


    private String getPhone() {
        return phone;
    }

    /**
     * Pads to 250 by adding 250 minus the UTF-8 byte count of '#' characters. A key of 250
     * characters or more gets no '#' appended. Any exception, including a null rsa, leaves
     * the value as it was.
     */
    private String getRsa() {

        String padded = rsa;
        try {
            byte[] bytes = rsa.getBytes("UTF-8");

            int length;
            if (TextUtils.isEmpty(rsa)) {
                length = 0;
            } else if (rsa.length() < 250) {
                length = bytes.length;
            } else {
                length = 250;
            }

            // A 200-character ASCII key gets 50 '#' for 250 in all. A key of 100 two-byte
            // characters counts 200 bytes and gets 50, ending at 150 characters.
            for (int i = 0; i < 250 - length; i++) {
                padded += '#';
            }
        } catch (Exception e) {

        }


        return padded;
    }


    @Override
    public String getUidIndex() {
        return uidIndex;
    }

    @Override
    protected String getTime() {
        return dateFormat.format(new Date());
    }

    @Override
    public void setUidIndex(String uidIndex) {
        this.uidIndex = uidIndex;
    }

    protected RsaRequest() {
        super(null, null);
    }
}
