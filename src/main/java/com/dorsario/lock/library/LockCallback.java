/*
 * Receives the outcome of one lock operation: the parsed LockResult on a reply, or an int error
 * code.
 */
package com.dorsario.lock.library;

/**
 * Result of one lock operation started through LockManager: either the parsed reply or an error
 * code (see LockResult.getErrorMessage).
 */
public interface LockCallback {

    void onResponse(LockResult result);

    void onError(int errorCode);
}
