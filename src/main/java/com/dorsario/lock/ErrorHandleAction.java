package com.dorsario.lock;

import rx.b.b;

/**
 * Bound to one manager; each error is cast to Throwable and passed to that manager's onSyncError.
 */
final class ErrorHandleAction implements b {
    private final UserKeyInfoManager owner;

    private ErrorHandleAction(UserKeyInfoManager owner) {
        this.owner = owner;
    }

    public static b of(UserKeyInfoManager owner) {
        return new ErrorHandleAction(owner);
    }

    @Override
    public void call(Object t) {
        owner.onSyncError((Throwable) t);
    }
}
