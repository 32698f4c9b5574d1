/*
 * Receives a door-open outcome, posted on the main thread by DoorOpener.
 */
package com.dorsario.lock.pass.door;

import com.dorsario.lock.library.LockResult;

public interface OpenCallback {

    void onSuccess(LockResult bean);

    void onError(int errorCode, String error_info);
}
