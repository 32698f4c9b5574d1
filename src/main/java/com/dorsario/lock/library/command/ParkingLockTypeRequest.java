/*
 * Builds a parking-lock type query. The text form repeats the secret twice before the current time
 * and flag code. The protobuf form carries only the hex-decoded secret as the password. The UUID
 * is read from the key info instead of the inherited value.
 */
package com.dorsario.lock.library.command;

import com.google.protobuf.ByteString;
import com.dorsario.lock.TSLParkingLock;
import com.dorsario.lock.library.BaseRequest;
import com.dorsario.lock.library.util.Utils;

import java.util.Date;

/**
 * 车位锁类型请求
 */
public class ParkingLockTypeRequest extends BaseRequest {

    @Override
    protected String genSendString() {
        StringBuilder value = new StringBuilder(48);
        value.append(getHeader())
                .append(getUUID())
                .append(getSecret())
                .append(getSecret())
                .append(getTime())
                .append(getFlagCode());
        return value.toString();
    }

    @Override
    protected byte[] genProtoData() {
        // The password is the secret's bytes after hex decoding, not its text.
        byte[] secret = Utils.hexStringToBytes(getSecret());
        TSLParkingLock.TSLParkingLockTypeRequest request = TSLParkingLock.TSLParkingLockTypeRequest.newBuilder()
                .setPassword(ByteString.copyFrom(secret))
                .build();
        return request.toByteArray();
    }

    @Override
    protected String getTime() {
        return dateFormat.format(new Date());
    }

    @Override
    public String getUUID() {
        return getKeyInfo().getKeyUuid();
    }


    public ParkingLockTypeRequest(String appName) {
        super(appName, "07");
    }
}
