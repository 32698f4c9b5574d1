/*
 * Raw-typed RxJava Action1 that casts each emitted value to UserInfo and forwards it to
 * MainPassFragment.onUserAction; a value of any other type throws ClassCastException.
 */
package com.dorsario.lock.pass;

import com.dorsario.lock.user.UserInfo;

import rx.functions.Action1;

final class MainPassUserCallback implements Action1 {

    private final MainPassFragment fragment;

    private MainPassUserCallback(MainPassFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(MainPassFragment fragment) {
        return new MainPassUserCallback(fragment);
    }

    @Override
    public void call(Object arg) {
        fragment.onUserAction((UserInfo) arg);
    }
}
