/*
 * Binds a fixed key and a fragment into a raw Action1, so an observable of DBUser values can drive
 * showAvatar; each call casts its value and forwards both.
 */
package com.dorsario.lock.user.userinfo;

import com.dorsario.lock.db.dao.DBUser;

import rx.functions.Action1;

/**
 * Pairs the key fixed at creation with each emitted DBUser when showing the avatar. Emitted values
 * must be DBUser instances.
 */
final class BirthdayAvatarAction implements Action1 {
    private final GuideBirthdayUserinfoFragment fragment;
    private final String key;

    private BirthdayAvatarAction(GuideBirthdayUserinfoFragment fragment, String key) {
        this.fragment = fragment;
        this.key = key;
    }

    public static Action1 create(GuideBirthdayUserinfoFragment fragment, String key) {
        return new BirthdayAvatarAction(fragment, key);
    }

    @Override
    public void call(Object o) {
        // A value of another type throws ClassCastException here rather than reaching showAvatar.
        fragment.showAvatar(key, (DBUser) o);
    }
}
