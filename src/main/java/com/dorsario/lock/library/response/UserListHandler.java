/*
 * Reads a lock's device users from a protobuf TSLGetUserListResponse into a KeyListData held in
 * userList. Any text reply is taken as complete and returns 0 without being read. Users are copied
 * only when the response code is 1001. Each user becomes a KeyItem of type, user id, info and
 * admin flag, and the reply's total is stored alongside.
 */
package com.dorsario.lock.library.response;

import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorsario.lock.TSLKeyLog;
import com.dorsario.lock.library.LockResult;
import com.dorsario.lock.library.model.KeyListData;

import java.util.List;

public class UserListHandler extends LockResult {
    public KeyListData userList;

    public UserListHandler(String response)
    {
        super(response);
    }

    public KeyListData getUserList()
    {
        return userList;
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
        TSLKeyLog.TSLGetUserListResponse tslGetUserListResponse;
        try {
            tslGetUserListResponse = TSLKeyLog.TSLGetUserListResponse.parseFrom(response);
            if (tslGetUserListResponse != null)
                Log.i("BluetoothGatt", "doParseProtocbuf: " + tslGetUserListResponse.toString());

        } catch (InvalidProtocolBufferException e)
        {
            e.printStackTrace();
            // Undecodable bytes give 3002 and leave userList null.
            return 3002;
        }
        // A code other than 1001 builds no list and is returned unchanged.
        if (tslGetUserListResponse != null && tslGetUserListResponse.getResponseCode() == 1001)
        {
            userList = new KeyListData();
            List<TSLKeyLog.TSLGetUserListResponse.TSLDeviceUser> lst = tslGetUserListResponse.getRecordsList();
            // When the list is null, the total is not copied either.
            if (lst != null) {
                Log.i("BluetoothGatt", "lst = " + String.valueOf(lst.size()));
                // The total is taken from the message's own field, not from the number of users in
                // this reply.
                userList.total = tslGetUserListResponse.getTotal();
                for (TSLKeyLog.TSLGetUserListResponse.TSLDeviceUser user: lst) {
                    userList.items.add(new KeyListData.KeyItem(user.getType(), user.getUserId(), user.getInfo(), user.getIsAdmin()));
                }
            }
            else
                Log.i("BluetoothGatt", "lst = null");
        }
        // An empty string is logged when no list was built.
        Log.i("BluetoothGatt", "[DXD] response=" + (userList != null ? userList.toString() : ""));

        // 1001 (the records follow) is a success: the connector hands only 0 to onResponse.
        if (userList != null) {
            return 0;
        }
        return tslGetUserListResponse.getResponseCode();
    }
}
