/*
 * Receives each LoginSuccessEvent from the fragment's event subscription and hands it to
 * PasswordNewFragment.onLoginSuccess, which opens MainActivity and finishes the hosting activity.
 */
package com.dorsario.lock.setting.securitysetting.passwordreset;

import com.dorsario.lock.login.LoginSuccessEvent;

import rx.functions.Action1;

final class LoginDoneAction implements Action1 {

    private final PasswordNewFragment fragment;

    private LoginDoneAction(PasswordNewFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(PasswordNewFragment fragment) {
        return new LoginDoneAction(fragment);
    }

    @Override
    public void call(Object ignored) {
        fragment.onLoginSuccess((LoginSuccessEvent)ignored);
    }
}
