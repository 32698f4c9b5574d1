/*
 * Reads the state of a parking lock into the open flag that isOpened returns, from a text or a
 * protobuf reply. Text carries two characters just before "SUCC": the first gives the sensor
 * state, and the second is kept as the mode. Protobuf replies give the open flag directly, or 3002
 * when the bytes fail to parse.
 */
package com.dorsario.lock.library.response;

import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dorsario.lock.TSLLocalResponse;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;

public class ParkingLockResponse extends LockResult {
    @Override
    protected int parseData(String data) {
        int posSucc = data.indexOf("SUCC");
        int ret = 100004;
        // Needs "SUCC" at position 3 or later; otherwise the result is 100004 and open keeps its
        // value.
        if(posSucc - 2 > 0) {
            final String rsp = data.substring(posSucc - 2, posSucc);
            // substring here always yields two characters, so every reply that reaches this point
            // returns 0.
            if (!TextUtils.isEmpty(rsp) && rsp.length() == 2) {
                ret = 0;
            }
            String sensor = rsp.substring(0, 1);
            // Only "1" means closed; "2" or any other character counts as open, e.g. "13SUCC"
            // gives closed and mode "3".
            if ("1".equals(sensor)) {
                open = false;
            } else if ("2".equals(sensor)) {
                open = true;
            } else {
                open = true;
            }
            mode = rsp.substring(1, 2);
            if(LockManager.isLogEnabled()) {
                Log.i("BluetoothGatt", getClass().getSimpleName() + " ret: " + toString());
            }
        }
        return ret;
    }

    @Override
    protected int parseProtobuf(byte[] response) {
        TSLLocalResponse.TSLParkingLockResponse ret = null;
        try {
            ret = TSLLocalResponse.TSLParkingLockResponse.parseFrom(response);
            if (ret != null) {
                Log.i("BluetoothGatt", "doParseProtocbuf: " + ret.toString());
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return 3002;
        }

        if(ret != null) {
            open = ret.getIsOpen();
        }
        // Reached only after a successful parse, since parseFrom throws rather than returning
        // null.
        return ret.getResponseCode();
    }

    @Override
    protected boolean isDataComplete(String data) {
        return (data.contains("SUCC")||data.toUpperCase().contains("FAIL"));
    }

    /**
     * Starts false and stays so until a parse sets it.
     */
    private boolean open;
    /**
     * Holds the second status character of a text reply; the protobuf path leaves it unset.
     */
    private String mode;

    public ParkingLockResponse(String data) {
        super(data);
    }

    public boolean isOpened() {
        return open;
    }
}
