/*
 * Action1 bound to one UserKeyInfoManager that casts an emitted error to Throwable and forwards it
 * to that manager's onSyncError.
 */
package com.dorsario.lock;

import rx.functions.Action1;

final class ErrorHandleAction implements Action1 {
    private final UserKeyInfoManager owner;

    private ErrorHandleAction(UserKeyInfoManager owner) {
        this.owner = owner;
    }

    public static Action1 of(UserKeyInfoManager owner) {
        return new ErrorHandleAction(owner);
    }

    @Override
    public void call(Object t) {
        owner.onSyncError((Throwable) t);
    }
}
