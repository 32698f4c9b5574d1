/*
 * Stateless singleton Action1 that casts each emitted value to DBUser and passes it to the
 * birthday fragment's static postUserEvent, so one instance serves every subscription.
 */
package com.dorsario.lock.user.userinfo;

import com.dorsario.lock.db.dao.DBUser;

import rx.functions.Action1;

final class UserDbAction implements Action1 {
    private static final UserDbAction INSTANCE = new UserDbAction();

    private UserDbAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        GuideBirthdayUserinfoFragment.postUserEvent((DBUser) o);
    }
}
