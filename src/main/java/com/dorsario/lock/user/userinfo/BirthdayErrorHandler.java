/*
 * Routes an RxJava error to one birthday fragment: call casts the value to Throwable and passes it
 * to onAvatarUploadError on that fragment instance.
 */
package com.dorsario.lock.user.userinfo;

import rx.functions.Action1;

final class BirthdayErrorHandler implements Action1 {
    private final GuideBirthdayUserinfoFragment fragment;

    private BirthdayErrorHandler(GuideBirthdayUserinfoFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(GuideBirthdayUserinfoFragment fragment) {
        return new BirthdayErrorHandler(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onAvatarUploadError((Throwable) o);
    }
}
