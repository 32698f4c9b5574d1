/*
 * Stateless singleton Action1 that casts each error to Throwable and passes it to the birthday
 * fragment's static ignoreAvatarError; no fragment instance is held.
 */
package com.dorsario.lock.user.userinfo;

import rx.functions.Action1;

final class ErrorLogAction implements Action1 {
    private static final ErrorLogAction INSTANCE = new ErrorLogAction();

    private ErrorLogAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        GuideBirthdayUserinfoFragment.ignoreAvatarError((Throwable) o);
    }
}
