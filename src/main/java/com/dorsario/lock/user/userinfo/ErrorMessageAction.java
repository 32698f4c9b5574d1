/*
 * Action1 error callback bound to one birthday fragment: call casts the received value to
 * Throwable and forwards it to onSaveError on that fragment instance.
 */
package com.dorsario.lock.user.userinfo;

import rx.functions.Action1;

final class ErrorMessageAction implements Action1 {
    private final GuideBirthdayUserinfoFragment fragment;

    private ErrorMessageAction(GuideBirthdayUserinfoFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(GuideBirthdayUserinfoFragment fragment) {
        return new ErrorMessageAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onSaveError((Throwable) o);
    }
}
