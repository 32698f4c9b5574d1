/*
 * Decodes a protobuf TSLCommonResponse reply, logs it, and returns its response code, the same way
 * CommonResponseHandler does. Text replies are handled by CommonResponse.
 */
package com.dorsario.lock.library.response;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorsario.lock.TSLPublic;

public class CommonResponseParser extends CommonResponse {
    public CommonResponseParser(String response){
        super(response);
    }

    @Override
    protected int parseProtobuf(byte[] response) {
        TSLPublic.TSLCommonResponse tslCommonResponse;
        try {
            tslCommonResponse = TSLPublic.TSLCommonResponse.parseFrom(response);
            if (tslCommonResponse != null)
                Log.i("BluetoothGatt", "doParseProtocbuf: " + tslCommonResponse.toString());

        } catch (InvalidProtocolBufferException e)
        {
            e.printStackTrace();
            // A parse failure returns 3002 instead of throwing.
            return 3002;
        }

        return tslCommonResponse.getResponseCode();
    }
}
