package com.dorsario.lock;

import com.dorsario.lock.login.LoginSuccessEvent;

import rx.b.b;

/**
 * Forwards each event to owner.onLogin; an event that is not a LoginSuccessEvent throws
 * ClassCastException.
 */
final class LoginResultAction implements b {
    private final UserKeyInfoManager owner;

    private LoginResultAction(UserKeyInfoManager owner) {
        this.owner = owner;
    }

    public static b of(UserKeyInfoManager owner) {
        return new LoginResultAction(owner);
    }

    @Override
    public void call(Object event) {
        owner.onLogin((LoginSuccessEvent) event);
    }
}
