/*
 * Shared stateless Action1 from getInstance that casts each error to Throwable and passes it to
 * the static UserKeyInfoManager.ignoreError.
 */
package com.dorsario.lock;

import rx.functions.Action1;

final class LogErrorAction implements Action1 {
    private static final LogErrorAction instance = new LogErrorAction();

    private LogErrorAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object throwable) {
        UserKeyInfoManager.ignoreError((Throwable) throwable);
    }
}
