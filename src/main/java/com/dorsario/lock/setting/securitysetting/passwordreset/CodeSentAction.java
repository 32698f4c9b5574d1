/*
 * Routes the String result of a successful verification-code request to
 * PasswordNewFragment.onCodeSent; a value that is not a String throws ClassCastException.
 */
package com.dorsario.lock.setting.securitysetting.passwordreset;

import rx.functions.Action1;

final class CodeSentAction implements Action1 {
    private final PasswordNewFragment fragment;

    private CodeSentAction(PasswordNewFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(PasswordNewFragment fragment) {
        return new CodeSentAction(fragment);
    }

    @Override
    public void call(Object ignored) {
        fragment.onCodeSent((String)ignored);
    }
}
