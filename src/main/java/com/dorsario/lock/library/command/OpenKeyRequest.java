/*
 * Builds a local open-key request. The text form appends the uid index, the flag code and the
 * caller's payload after the secret and time. The protobuf form is a TSLOpenKeyRequest of local
 * type, with the current time and an end time 1000 seconds later. When a token response is
 * present, getEncryptKey builds the key from the token bytes instead of the inherited key.
 */
package com.dorsario.lock.library.command;

import android.util.Log;

import com.dorsario.lock.TSLLocalKey;
import com.dorsario.lock.TSLPublic;
import com.dorsario.lock.library.BaseRequest;
import com.dorsario.lock.library.util.Utils;

import java.util.Date;

public class OpenKeyRequest extends BaseRequest {

    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(64);
        value.append(getHeader())
                .append(getUUID())
                .append(getSecret())
                .append(getTime())
                .append(getUidIndex())
                .append(getFlagCode())
                .append(payload);
        return value.toString();
    }

    @Override
    protected byte[] genProtoData() {
        int time = (int) (System.currentTimeMillis() / 1000);
        TSLLocalKey.TSLOpenKeyRequest request = TSLLocalKey.TSLOpenKeyRequest.newBuilder()
                .setOpenType(TSLPublic.TSLOpenType.TSLLOCAL)
                .setEndTime(time + 1000)
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setCurrentTime(time)
                .build();

        return request.toByteArray();
    }

    @Override
    protected byte[] getEncryptKey() {
        byte[] keyData;
        if (tokenResponse == null) {
            keyData = super.getEncryptKey();
        } else {
            // token bytes with the last three bytes taken from the secret
            byte[] key = Utils.hexStringToBytes(getSecret());
            // ByteString.toByteArray returns a new copy, so writing its tail leaves the token
            // response untouched.
            keyData = tokenResponse.getReqToken().toByteArray();
            // Each of the last three positions takes the byte at the same distance from the end of
            // the secret. For example, an 8-byte token and a 6-byte secret keep token bytes 0-4
            // and take secret bytes 3-5.
            keyData[keyData.length - 3] = key[key.length - 3];
            keyData[keyData.length - 2] = key[key.length - 2];
            keyData[keyData.length - 1] = key[key.length - 1];
            Log.i("BluetoothGatt", "encryptKey  key data length: " + keyData.length);
        }
        return keyData;
    }

    @Override
    protected String getTime() {
        return dateFormat.format(new Date());
    }

    private final String payload;

    public OpenKeyRequest(String app, String payload) {
        super(app, "05");
        this.payload = payload;
    }
}
