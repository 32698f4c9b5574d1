/*
 * Stateless singleton Action1 that casts each error to Throwable and hands it to the birthday
 * fragment's static ignoreLoadError; no fragment instance is held.
 */
package com.dorsario.lock.user.userinfo;

import rx.functions.Action1;

final class ThrowableLogAction implements Action1 {
    private static final ThrowableLogAction INSTANCE = new ThrowableLogAction();

    private ThrowableLogAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        GuideBirthdayUserinfoFragment.ignoreLoadError((Throwable) o);
    }
}
