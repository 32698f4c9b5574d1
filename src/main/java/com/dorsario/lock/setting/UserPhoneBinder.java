/*
 * Result action for `SecurityFragment`'s user-loading task. It casts the delivered object to
 * `DBUser` and hands it to `fragment.bindPhoneNumber`.
 */
package com.dorsario.lock.setting;

import com.dorsario.lock.db.dao.DBUser;

import rx.functions.Action1;

final class UserPhoneBinder implements Action1 {

    private final SecurityFragment fragment;

    private UserPhoneBinder(SecurityFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(SecurityFragment fragment) {
        return new UserPhoneBinder(fragment);
    }

    /**
     * A result that is not a `DBUser` throws `ClassCastException` here, while a null result passes
     * the cast unchanged.
     */
    @Override public void call(Object o) {
        fragment.bindPhoneNumber((DBUser) o);
    }
}
