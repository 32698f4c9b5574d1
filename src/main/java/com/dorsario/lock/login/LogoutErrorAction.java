/*
 * Singleton error callback for the logout pipeline that hands the Throwable to
 * UserSession.handleLogoutError, which ignores it.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class LogoutErrorAction implements Action1 {
    private static final LogoutErrorAction INSTANCE = new LogoutErrorAction();

    private LogoutErrorAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object arg) {
        UserSession.handleLogoutError((Throwable) arg);
    }
}
