/*
 * Status-only reply. Text holding "SUCC" anywhere gives 0 and anything else gives 100004. The
 * reply is complete at "SUCC", or at "FAIL" in any case.
 */
package com.dorsario.lock.library.response;

import com.dorsario.lock.library.LockResult;

public class PlainSuccessResponse extends LockResult {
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
    protected boolean isDataComplete(String data) {
        // "SUCC" must be upper case, while "fail" in any case ends the reply.
        return  (data.contains("SUCC") || data.toUpperCase().contains("FAIL"));
    }


    public PlainSuccessResponse(String data) {
        super(data);
    }
}
