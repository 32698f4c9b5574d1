/*
 * Singleton success callback for logout that passes the emitted Integer to
 * UserSession.postLogoutEvent, which posts a KeyErrorResult and ignores the number.
 */
package com.dorsario.lock.login;

import rx.functions.Action1;

final class PostLogoutEventAction implements Action1 {
    private static final PostLogoutEventAction INSTANCE = new PostLogoutEventAction();

    private PostLogoutEventAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object arg) {
        UserSession.postLogoutEvent((Integer) arg);
    }
}
