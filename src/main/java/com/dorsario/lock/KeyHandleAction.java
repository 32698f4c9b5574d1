package com.dorsario.lock;

import com.dorsario.lock.key.results.ProgressResult;

import rx.b.b;

/**
 * Bound to one manager; each ProgressResult goes to that manager's syncDevices. Other types throw
 * ClassCastException.
 */
final class KeyHandleAction implements b {
    private final UserKeyInfoManager owner;

    private KeyHandleAction(UserKeyInfoManager owner) {
        this.owner = owner;
    }

    public static b of(UserKeyInfoManager owner) {
        return new KeyHandleAction(owner);
    }

    @Override
    public void call(Object progressResult) {
        owner.syncDevices((ProgressResult) progressResult);
    }
}
