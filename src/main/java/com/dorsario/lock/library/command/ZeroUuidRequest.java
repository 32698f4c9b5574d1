/*
 * Type "89" request that ignores its constructor UUID. buildPayload writes fixed literals holding
 * a zero identifier, then the current time and "9". getBody appends the 0x0B "|}~" terminator.
 * getUUID returns 24 zeros, so any code that reads the UUID sees zeros instead of the given value.
 */
package com.dorsario.lock.library.command;

import android.util.Log;

import com.dorsario.lock.library.BaseRequest;
import com.dorsario.lock.library.LockManager;

import java.util.Date;

public class ZeroUuidRequest extends BaseRequest {
    public ZeroUuidRequest(String uuid) {
        super(uuid, "89");
    }

    @Override
    public byte[] getBody() {
        String body = buildPayload();
        String endString = String.valueOf((char) 0x0B) + "|}~";

        String sendData = body + endString;
        // Unlike CipherKeyRequest, this logs the whole frame and not just its length.
        if (LockManager.isLogEnabled()) Log.i("BluetoothGatt", "sendData after encode: " + sendData);
        return sendData.getBytes();
    }

    @Override
    protected String buildPayload() {
        StringBuilder sb = new StringBuilder(48);

        sb.append("8")
                .append("000000000000")
                .append("000000000000123456123456")
                .append(getTime())
                .append(9);
        return sb.toString();
    }

    @Override
    protected String getTime() {
        return timeFormat.format(new Date());
    }

    @Override
    public String getUUID() {
        return "000000000000000000000000";
    }
}
