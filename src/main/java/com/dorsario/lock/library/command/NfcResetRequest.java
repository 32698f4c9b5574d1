/*
 * Builds an NFC reset request from a phone, key, key category and two id data strings. The text
 * form chains them after the secret and ends with "##", and the protobuf form adds the current
 * time in seconds. The constructor is protected and passes nulls to BaseRequest, and no code in
 * this class sets the five fields.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLDeviceSet;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class NfcResetRequest extends BaseRequest {

    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(84);
        value.append(getHeader())
                .append(getUUID())
                .append(getSecret())
                .append(phone)
                .append(key)
                .append(getFlagCode())
                .append(keyCate)
                .append(idData)
                .append(idData2)
                .append("##");
        return value.toString();
    }

    @Override
    protected byte[] genProtoData() {
        int time = (int) (System.currentTimeMillis() / 1000);
        // Turns a "##" category into "0" in the field itself, so a genSendString run after this
        // appends "0".
        if (keyCate.equals("##")) {
            keyCate = "0";
        }

        int keyCateInt = 0;
        try {
            keyCateInt = Integer.valueOf(keyCate);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        TSLDeviceSet.TSLFUKAIResetNFCRequest request = TSLDeviceSet.TSLFUKAIResetNFCRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setCurrentTime(time)
                .setKeyCate(keyCateInt)
                .setIdData(idData)
                .setIdData2(idData2)
                .build();
        return request.toByteArray();
    }

    private String key;
    private String keyCate;
    private String idData;
    private String idData2;
    private String phone;

    @Override
    protected String getTime() {
        return dateFormat.format(new Date());
    }

    protected NfcResetRequest() {
        super(null, null);
    }
}
