/*
 * Unchecked, so it can be thrown from inside stream operators; only the message text is kept.
 */
package com.dorsario.lock.login;

/**
 * An error answer from WeChat's OAuth API (errcode/errmsg), raised into the stream so that the
 * WeChat sign-in and bind screens can tell it from a network or server error.
 */
public class WXException extends RuntimeException {

    public WXException(String message) {
        super(message);
    }
}
