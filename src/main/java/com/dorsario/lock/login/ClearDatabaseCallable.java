/*
 * Stateless Task that runs UserSession.clearUserData and returns its result; because it holds no
 * state, one shared instance is reused.
 */
package com.dorsario.lock.login;

import com.dorsario.baselib.rx.Task;

final class ClearDatabaseCallable implements Task {
    private static final ClearDatabaseCallable INSTANCE = new ClearDatabaseCallable();

    private ClearDatabaseCallable() {
    }

    public static Task getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call() {
        return UserSession.clearUserData();
    }
}
