/*
 * Adapts a raw RxJava Action1 callback to PasswordResetFragment.showAvatar. It casts the emitted
 * value to DBUser, so any other value type fails with ClassCastException.
 */
package com.dorsario.lock.setting.securitysetting.passwordreset;

import com.dorsario.lock.db.dao.DBUser;

import rx.functions.Action1;

final class AvatarLoadAction implements Action1 {

    private final PasswordResetFragment fragment;

    private AvatarLoadAction(PasswordResetFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(PasswordResetFragment fragment) {
        return new AvatarLoadAction(fragment);
    }

    @Override
    public void call(Object ignored) {
        fragment.showAvatar((DBUser) ignored);
    }
}
