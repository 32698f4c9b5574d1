/*
 * Turns the reply to an NFC pairing command into a status: 0 when "NFCPAIRSUCC" appears and 100004
 * otherwise. The reply is complete once "NFCPAIRSUCC" appears, or "NFCPAIRFAIL" in any case.
 */
package com.dorsario.lock.library.response;

import com.dorsario.lock.library.LockResult;

public class NfcPairResponse extends LockResult {
    @Override
    protected int parseData(String data) {
        int eofRight = data.indexOf("NFCPAIRSUCC");
        int status = 100004;
        if (eofRight >= 0){
            status = 0;
        }
        else {
            int eofWrong = data.indexOf("NFCPAIRSUCC");
            if (eofWrong > 0){
                String authflag=data.substring(eofWrong-1,eofWrong);
                if ("1".equals(authflag))
                {
                    status=4005;
                }
            }
        }
        return status;
    }

    @Override
    protected boolean isDataComplete(String data) {
        // Only the FAIL marker is matched case-insensitively.
        return  (data.contains("NFCPAIRSUCC") || data.toUpperCase().contains("NFCPAIRFAIL"));
    }

    public NfcPairResponse(String data) {
        super(data);
    }
}
