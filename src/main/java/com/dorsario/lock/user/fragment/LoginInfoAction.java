/*
 * Turns LoginSuccessEvent items from MeFragment's event subscription into calls to showUserInfo,
 * through a raw RxJava Action1.
 */
package com.dorsario.lock.user.fragment;

import com.dorsario.lock.login.LoginSuccessEvent;

import rx.functions.Action1;

final class LoginInfoAction implements Action1 {
    private final MeFragment fragment;

    private LoginInfoAction(MeFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(MeFragment fragment) {
        return new LoginInfoAction(fragment);
    }

    @Override
    public void call(Object o) {
        // Only LoginSuccessEvent items are subscribed here, so the cast matches what onViewCreated
        // registers.
        fragment.showUserInfo((LoginSuccessEvent) o);
    }
}
