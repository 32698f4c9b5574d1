/*
 * Judges a text reply that succeeds (0) only when SUCCSUCC appears in any case, and gives -1
 * otherwise.
 */
package com.dorsario.lock.library.response;

import com.dorsario.lock.library.LockResult;

public class DoubleSuccHandler extends LockResult
{

    public DoubleSuccHandler(String response){
        super(response);
    }

    @Override
    protected int parseResponse(String response)
    {
        if (response.toUpperCase().contains("SUCCSUCC"))
            return 0;
        else
            return -1;
    }

    @Override
    protected boolean isResponseComplete(String response)
    {
        // The reply ends once SUCCSUCC, FAILA or FAILS appears in any case, so a lone SUCC or a
        // bare FAIL keeps it open.
        return response.toUpperCase().contains("SUCCSUCC") || response.toUpperCase().contains("FAILA") || response.toUpperCase().contains("FAILS");
    }
}
