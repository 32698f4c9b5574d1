/*
 * Type "07" parking-lock type request. The text payload writes the secret twice after the UUID,
 * then adds the time and the type suffix. encodeProto sends no uid index. Its only field is the
 * secret, passed through Utils.hexStringToBytes and copied into a ByteString as the password.
 */
package com.dorsario.lock.library.command;

import com.google.protobuf.ByteString;
import com.dorsario.lock.TSLParkingLock;
import com.dorsario.lock.library.BaseRequest;
import com.dorsario.lock.library.util.Utils;

import java.util.Date;

public class ParkingLockTypeRequest2 extends BaseRequest {

    public ParkingLockTypeRequest2(String uuid) {
        super(uuid, "07");
    }

    @Override
    protected String buildPayload() {
        StringBuilder sb = new StringBuilder(48);

        sb.append(getTypePrefix())
                .append(getUUID())
                .append(getSecret())
                .append(getSecret())
                .append(getTime())
                .append(getTypeSuffix());

        return sb.toString();
    }

    @Override
    protected byte[] encodeProto() {
        byte[] bytes = Utils.hexStringToBytes(getSecret());
        TSLParkingLock.TSLParkingLockTypeRequest request = TSLParkingLock.TSLParkingLockTypeRequest.newBuilder()
                .setPassword(ByteString.copyFrom(bytes))
                .build();
        return request.toByteArray();
    }

    @Override
    protected String getTime() {
        return timeFormat.format(new Date());
    }
}
