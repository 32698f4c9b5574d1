/*
 * Reply type that counts any data as complete and returns status 0 for it.
 */
package com.dorsario.lock.library.response;

import com.dorsario.lock.library.LockResult;

public class AlwaysSuccessResponse extends LockResult {
    @Override
    protected int parseData(String data) {
        return 0;
    }

    @Override
    protected boolean isDataComplete(String data) {
        return true;
    }

    protected AlwaysSuccessResponse() {
        // Passes null as the data to LockResult.
        super(null);
    }
}
