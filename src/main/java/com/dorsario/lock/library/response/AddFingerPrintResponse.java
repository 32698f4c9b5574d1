/*
 * Maps a text reply into a status code by the markers it holds. isDataComplete decides when the
 * reply has ended, and parseData checks "00SUCC" first, then "02FAIL", then "01FAIL".
 */
package com.dorsario.lock.library.response;

import android.util.Log;

import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.LockResult;

public class AddFingerPrintResponse extends LockResult {
    @Override
    protected int parseData(String data) {
        if (LockManager.isLogEnabled()) {
            Log.e("AddFingerPrintResponse", "doParse Data:" + data);
        }
        int status = 0;
        // posFail holds the position of "00SUCC" here despite its name, and is reused below for
        // the FAIL markers.
        int posFail = data.indexOf("00SUCC");
        if (posFail >= 0) {
            // the two digits before "00SUCC" give the enrolment step
            if (data.contains("000300SUCC")) {
                status = -3003;
            } else if (data.contains("000200SUCC")) {
                status = -3002;
            } else if (data.contains("000100SUCC")) {
                status = -3001;
            } else if (data.contains("000000SUCC")) {
                status = -3000;
            }
        } else {
            posFail = data.indexOf("02FAIL");
            if (posFail >= 0) {
                status = 4011;
            } else {
                posFail = data.indexOf("01FAIL");
                if (posFail >= 0) {
                    status = 7004;
                } else {
                    // Any other reply, such as "03FAIL", gives 100004.
                    status = 100004;
                }
            }

        }
        return status;
    }

    @Override
    protected boolean isDataComplete(String data) {
        // "SUCC" must be upper case, but "FAIL" is matched in any case.
        return (data.contains("00SUCC")||data.toUpperCase().contains("FAIL"));
    }

    public AddFingerPrintResponse(String data) {
        super(data);
    }
}
