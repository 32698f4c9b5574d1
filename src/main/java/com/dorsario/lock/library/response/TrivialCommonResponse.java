package com.dorsario.lock.library.response;

/**
 * Adds only a constructor, so it parses and completes replies exactly like CommonResponse.
 */
public class TrivialCommonResponse extends CommonResponse {
    public TrivialCommonResponse(String data) {
        super(data);
    }
}
