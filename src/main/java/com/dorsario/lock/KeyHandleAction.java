/*
 * Action1 holding one UserKeyInfoManager that passes each emitted value to its syncDevices as a
 * ProgressResult; any other type fails the cast with ClassCastException.
 */
package com.dorsario.lock;

import com.dorsario.lock.key.results.ProgressResult;

import rx.functions.Action1;

final class KeyHandleAction implements Action1 {
    private final UserKeyInfoManager owner;

    private KeyHandleAction(UserKeyInfoManager owner) {
        this.owner = owner;
    }

    public static Action1 of(UserKeyInfoManager owner) {
        return new KeyHandleAction(owner);
    }

    @Override
    public void call(Object progressResult) {
        owner.syncDevices((ProgressResult) progressResult);
    }
}
