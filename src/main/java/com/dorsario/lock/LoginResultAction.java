/*
 * Action1 bound to one UserKeyInfoManager that casts each emitted value to LoginSuccessEvent and
 * delivers it to that manager's onLogin, linking a login event stream to it.
 */
package com.dorsario.lock;

import com.dorsario.lock.login.LoginSuccessEvent;

import rx.functions.Action1;

final class LoginResultAction implements Action1 {
    private final UserKeyInfoManager owner;

    private LoginResultAction(UserKeyInfoManager owner) {
        this.owner = owner;
    }

    public static Action1 of(UserKeyInfoManager owner) {
        return new LoginResultAction(owner);
    }

    @Override
    public void call(Object event) {
        owner.onLogin((LoginSuccessEvent) event);
    }
}
