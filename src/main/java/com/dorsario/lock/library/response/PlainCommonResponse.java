/*
 * Adds only a constructor, so it parses and completes replies exactly like CommonResponse.
 */
package com.dorsario.lock.library.response;

public class PlainCommonResponse extends CommonResponse {
    public PlainCommonResponse(String data) {
        super(data);
    }
}
