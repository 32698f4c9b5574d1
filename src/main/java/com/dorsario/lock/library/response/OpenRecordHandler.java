/*
 * Reads a lock's open records from a protobuf TSLGetOpenRecordResponse into a LogListData held in
 * openRecordList. Text replies carry no data, so each one counts as complete and successful.
 * Records are copied only when the response code is 1001. Each record becomes a LogItem of type,
 * user id and time, and the reply's total is stored alongside.
 */
package com.dorsario.lock.library.response;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorsario.lock.TSLKeyLog;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.model.LogListData;

import java.util.List;

public class OpenRecordHandler extends LockResult {
    public LogListData openRecordList;

    public OpenRecordHandler(String response)
    {
        super(response);
    }

    public LogListData getOpenRecordList()
    {
        return openRecordList;
    }

    @Override
    protected int parseResponse(String response)
    {
        return 0;
    }

    @Override
    protected boolean isResponseComplete(String response)
    {
        return true;
    }

    @Override
    protected int parseProtobuf(byte[] response)
    {
        Log.i("BluetoothGatt", "[DXD] doParseProtocbuf");
        TSLKeyLog.TSLGetOpenRecordResponse openRecordResponse;
        try {
            openRecordResponse = TSLKeyLog.TSLGetOpenRecordResponse.parseFrom(response);
            if (openRecordResponse != null)
                Log.i("BluetoothGatt", "doParseProtocbuf: " + openRecordResponse.toString());

        } catch (InvalidProtocolBufferException e)
        {
            e.printStackTrace();
            // Undecodable bytes give 3002 and leave openRecordList null.
            return 3002;
        }
        // Any other code leaves openRecordList null, and that code is returned unchanged.
        if (openRecordResponse != null && openRecordResponse.getResponseCode() == 1001)
        {
            openRecordList = new LogListData();
            List<TSLKeyLog.TSLGetOpenRecordResponse.TSLOpenRecord> lst = openRecordResponse.getRecordsList();
            // When the list is null, the total is not copied either.
            if (lst != null) {
                Log.i("BluetoothGatt", "lst = " + String.valueOf(lst.size()));
                // The total is taken from the message's own field, not from the size of this list.
                openRecordList.total = openRecordResponse.getTotal();
                for (TSLKeyLog.TSLGetOpenRecordResponse.TSLOpenRecord record: lst) {
                    openRecordList.items.add(new LogListData.LogItem(record.getType(), record.getUserId(), record.getTime()));
                }
            }
            else
                Log.i("BluetoothGatt", "lst = null");
        }
        // An empty string is logged when no list was built.
        Log.i("BluetoothGatt", "[DXD] response=" + (openRecordList != null ? openRecordList.toString() : ""));

        // 1001 (the records follow) is a success: the connector hands only 0 to onResponse.
        if (openRecordList != null) {
            return 0;
        }
        return openRecordResponse.getResponseCode();
    }
}
