/*
 * CommonResponse that waits for "SUCCSUCC" or any "FAIL" before a reply is complete; its
 * constructor passes null data.
 */
package com.dorsario.lock.library.response;

public class DoubleSuccessResponse extends CommonResponse {
    @Override
    protected boolean isDataComplete(String data) {
        return  (data.contains("SUCCSUCC")||data.toUpperCase().contains("FAIL"));
    }

    protected DoubleSuccessResponse() {
        super(null);
    }
}
