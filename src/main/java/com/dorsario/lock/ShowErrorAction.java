/*
 * Shared stateless Action1 from getInstance that casts each error to Throwable and reports it
 * through the static UserKeyInfoManager.notifySyncFailed.
 */
package com.dorsario.lock;

import rx.functions.Action1;

final class ShowErrorAction implements Action1 {
    private static final ShowErrorAction instance = new ShowErrorAction();

    private ShowErrorAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object throwable) {
        UserKeyInfoManager.notifySyncFailed((Throwable) throwable);
    }
}
