package com.dorsario.lock;

import rx.b.b;

/**
 * Holds no state, so one instance is shared; each Throwable goes to
 * UserKeyInfoManager.notifySyncFailed.
 */
final class ShowErrorAction implements b {
    private static final ShowErrorAction instance = new ShowErrorAction();

    private ShowErrorAction() {
    }

    public static b getInstance() {
        return instance;
    }

    @Override
    public void call(Object throwable) {
        UserKeyInfoManager.notifySyncFailed((Throwable) throwable);
    }
}
