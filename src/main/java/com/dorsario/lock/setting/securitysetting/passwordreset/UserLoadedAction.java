/*
 * Delivers the DBUser produced by UserLoadTask to PasswordNewFragment.showMaskedPhone, which
 * writes the masked phone number into the verification-code hint.
 */
package com.dorsario.lock.setting.securitysetting.passwordreset;

import com.dorsario.lock.db.dao.DBUser;

import rx.functions.Action1;

final class UserLoadedAction implements Action1 {

    private final PasswordNewFragment fragment;

    private UserLoadedAction(PasswordNewFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(PasswordNewFragment fragment) {
        return new UserLoadedAction(fragment);
    }

    @Override
    public void call(Object ignored) {
        fragment.showMaskedPhone((DBUser) ignored);
    }
}
