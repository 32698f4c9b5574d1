/*
 * Judges a text-only reply: 0 if SUCC appears anywhere, 100004 otherwise. The reply ends at SUCC
 * in exact case or at FAIL in any case.
 */
package com.dorsario.lock.library.response;

import com.dorsario.lock.library.LockResult;

public class SuccFailHandler extends LockResult {

    public SuccFailHandler(String response) {
        super(response);
    }

    @Override
    protected int parseResponse(String response) {
        if (response.indexOf("SUCC") >= 0)
            return 0;
        return 100004;
    }

    @Override
    protected boolean isResponseComplete(String response) {
        return response.contains("SUCC") || response.toUpperCase().contains("FAIL");
    }

}
