/*
 * Builds a remote open-key request from the stored key info. The text form adds the uid index, the
 * flag code and the caller's payload. The protobuf form is a remote-type TSLOpenKeyRequest with
 * current and end times and, for four remote key values, a user floor taken from the UUID bytes.
 */
package com.dorsario.lock.library.command;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.dorsario.lock.TSLLocalKey;
import com.dorsario.lock.TSLPublic;
import com.dorsario.lock.library.BaseRequest;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.util.BytesHelper;

import java.util.Date;

/**
 * 远程开锁
 */
public class RemoteOpenKeyRequest extends BaseRequest {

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

        if (LockManager.isLogEnabled()) {
            Log.i("BluetoothGatt", "genSendString length:" + value.length());
        }
        return value.toString();
    }

    @Override
    protected byte[] genProtoData() {
        // Each call sets the inherited commandCode to "16".
        commandCode = "16";
        int time = (int) (System.currentTimeMillis() / 1000);
        // A zero or negative end time becomes now plus 1000 seconds and stays in the field, so a
        // second call keeps the first call's end time.
        if (endTime <= 0L) {
            endTime = time + 1000;
        }

        TSLLocalKey.TSLOpenKeyRequest.Builder builder = TSLLocalKey.TSLOpenKeyRequest.newBuilder()
                .setOpenType(TSLPublic.TSLOpenType.TSLREMOTE)
                .setEndTime((int) (endTime & 0xffffffff))
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setCurrentTime(time);

        int remoteKey = Integer.valueOf(getKeyInfo().getRemoteKey());
        if (remoteKey == 99
                || remoteKey == 100
                || remoteKey == 11
                || remoteKey == 12) {
            // For remote key 99, 100, 11 or 12, the UUID's default-charset bytes and an offset 16
            // short of their length go to BytesHelper.subBytes.
            String appName = getUUID();
            byte[] userFloorBytes = appName.getBytes();
            builder.setUserFloor(ByteString.copyFrom(BytesHelper.subBytes(userFloorBytes, userFloorBytes.length - 16)));
        }

        TSLLocalKey.TSLOpenKeyRequest request = builder.build();
        return request.toByteArray();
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
    public String getUUID() {
        return getKeyInfo().getKeyUuid();
    }

    public String getRemoteKey() {
        return remoteKey;
    }

    private final String payload;
    private final String uidIndex;
    private final String remoteKey;
    private long endTime;

    public RemoteOpenKeyRequest(String app, String payload, long endTime) {
        super(app, "05");
        this.payload = payload;
        // Read once here, so later key info changes do not reach getUidIndex or getRemoteKey,
        // while getUUID still reads the key info on every call.
        this.uidIndex = getKeyInfo().getUidIndex();
        this.remoteKey = getKeyInfo().getRemoteKey();
        this.endTime = endTime;
    }


}
