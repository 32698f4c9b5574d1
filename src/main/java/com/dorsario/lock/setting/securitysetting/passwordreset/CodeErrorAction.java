/*
 * Routes an error from the verification-code request to PasswordNewFragment.onCodeError, cast to
 * Throwable; the fragment then stops its countdown and handles the error.
 */
package com.dorsario.lock.setting.securitysetting.passwordreset;

import rx.functions.Action1;

final class CodeErrorAction implements Action1 {
    private final PasswordNewFragment fragment;

    private CodeErrorAction(PasswordNewFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(PasswordNewFragment fragment) {
        return new CodeErrorAction(fragment);
    }

    @Override
    public void call(Object ignored) {
        fragment.onCodeError((Throwable) ignored);
    }
}
