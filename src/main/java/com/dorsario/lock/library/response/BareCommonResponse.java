/*
 * Adds only a constructor, so it parses and completes replies exactly like CommonResponse.
 */
package com.dorsario.lock.library.response;

public class BareCommonResponse extends CommonResponse {
    public BareCommonResponse(String data) {
        super(data);
    }
}
