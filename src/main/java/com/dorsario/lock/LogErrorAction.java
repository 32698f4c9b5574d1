package com.dorsario.lock;

import rx.b.b;

/**
 * Stateless shared instance; each Throwable is handed to UserKeyInfoManager.ignoreError.
 */
final class LogErrorAction implements b {
    private static final LogErrorAction instance = new LogErrorAction();

    private LogErrorAction() {
    }

    public static b getInstance() {
        return instance;
    }

    @Override
    public void call(Object throwable) {
        UserKeyInfoManager.ignoreError((Throwable) throwable);
    }
}
