/*
 * Action1 callback bound to one birthday fragment: each emitted value is cast to DBUser and passed
 * to refreshUserInfo, so a value of another type throws ClassCastException.
 */
package com.dorsario.lock.user.userinfo;

import com.dorsario.lock.db.dao.DBUser;

import rx.functions.Action1;

final class BirthdayUserAction implements Action1 {
    private final GuideBirthdayUserinfoFragment fragment;

    private BirthdayUserAction(GuideBirthdayUserinfoFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(GuideBirthdayUserinfoFragment fragment) {
        return new BirthdayUserAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.refreshUserInfo((DBUser) o);
    }
}
