/*
 * Adds only a constructor, so it parses and completes replies exactly like CommonResponse.
 */
package com.dorsario.lock.library.response;

public class BasicResponse extends CommonResponse {
    public BasicResponse(String data) {
        super(data);
    }
}
