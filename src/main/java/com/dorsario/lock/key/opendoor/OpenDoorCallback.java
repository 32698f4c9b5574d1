/*
 * Outcome of an unlock attempt, which OpenDoorPresenter delivers on the main thread.
 */
package com.dorsario.lock.key.opendoor;

import com.dorsario.lock.library.LockResult;

public interface OpenDoorCallback {
    void onResult(LockResult result);
    void onMessage(int errorCode, String message);
}
