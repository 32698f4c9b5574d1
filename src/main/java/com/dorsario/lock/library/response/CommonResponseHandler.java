/*
 * Interprets a lock's reply to a command that only reports success or failure, sent either as text
 * or as a protobuf TSLCommonResponse. Text replies succeed when SUCC appears anywhere in them.
 * Protobuf replies return the response code carried in the decoded message.
 */
package com.dorsario.lock.library.response;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorsario.lock.TSLPublic;
import com.dorsario.lock.library.LockResult;

public class CommonResponseHandler extends LockResult
{
    public CommonResponseHandler(String response)
    {
        super(response);
    }

    @Override
    protected int parseResponse(String response)
    {
        // A match at index 0 also counts, and a reply with FAIL but no SUCC gives 100004.
        if (response.indexOf("SUCC") >= 0) {
            return 0;
        } else {
            return 100004;
        }
    }

    @Override
    protected boolean isResponseComplete(String response)
    {
        // SUCC must match in exact case, while FAIL matches in any case, so a lowercase "fail"
        // also ends the reply.
        return response.contains("SUCC") || response.toUpperCase().contains("FAIL");
    }

    @Override
    protected int parseProtobuf(byte[] response)
    {
        TSLPublic.TSLCommonResponse tslCommonResponse;
        try {
             tslCommonResponse = TSLPublic.TSLCommonResponse.parseFrom(response);
            if (tslCommonResponse != null)
                Log.i("BluetoothGatt", "doParseProtocbuf: " + tslCommonResponse.toString());

        } catch (InvalidProtocolBufferException e)
        {
            e.printStackTrace();
            // Bytes that are not a valid TSLCommonResponse give 3002 instead of a response code.
            return 3002;
        }

        return tslCommonResponse.getResponseCode();
    }

}
