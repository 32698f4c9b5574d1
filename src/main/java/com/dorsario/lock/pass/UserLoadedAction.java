/*
 * Raw-typed RxJava Action1 that casts each emitted value to UserInfo and passes it to
 * DefaultPassFragment.onUserUpdated; a value of any other type throws ClassCastException.
 */
package com.dorsario.lock.pass;

import com.dorsario.lock.user.UserInfo;

import rx.functions.Action1;

final class UserLoadedAction implements Action1 {

    private final DefaultPassFragment fragment;

    private UserLoadedAction(DefaultPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(DefaultPassFragment fragment) {
        return new UserLoadedAction(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onUserUpdated((UserInfo) arg);
    }
}
