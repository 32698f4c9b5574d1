/*
 * Turns a reply into a status code, whether the reply is text or a protobuf TSLCommonResponse.
 * Text gives 0 when it contains "SUCC" anywhere and 100004 otherwise. Protobuf bytes give their
 * own response code, or 3002 when they fail to parse.
 */
package com.dorsario.lock.library.response;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorsario.lock.TSLPublic;
import com.dorsario.lock.library.LockResult;

public class CommonProtoResponse extends LockResult {
    @Override
    protected int parseData(String data) {
        int posSucc = data.indexOf("SUCC");
        int status = 0;
        if (posSucc < 0) {
            status = 100004;
        }
        return status;
    }

    @Override
    protected int parseProtobuf(byte[] response) {
        TSLPublic.TSLCommonResponse ret = null;
        // Any InvalidProtocolBufferException returns 3002 before ret is used.
        try {
            ret = TSLPublic.TSLCommonResponse.parseFrom(response);
            if (ret != null) {
                Log.i("BluetoothGatt", "doParseProtocbuf: " + ret.toString());
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return 3002;
        }

        // Reached only after parseFrom succeeded, which returns a message or throws, so ret is set
        // here.
        return ret.getResponseCode();
    }

    @Override
    protected boolean isDataComplete(String data) {
        // The reply ends as soon as "SUCC" appears, or "FAIL" in any case.
        return (data.contains("SUCC")||data.toUpperCase().contains("FAIL"));
    }

    public CommonProtoResponse(String data) {
        super(data);
    }
}
