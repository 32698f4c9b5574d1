package com.dorsario.lock.setting.securitysetting.passwordreset;

import rx.functions.Action1;

/**
 * Passes a failure of the forgetPassword request to PasswordNewFragment.onResetError as a
 * Throwable; the fragment hides loading and shows a failure toast.
 */
final class ResetErrorAction implements Action1 {
    private final PasswordNewFragment fragment;

    private ResetErrorAction(PasswordNewFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(PasswordNewFragment fragment) {
        return new ResetErrorAction(fragment);
    }

    @Override
    public void call(Object ignored) {
        fragment.onResetError((Throwable) ignored);
    }
}
