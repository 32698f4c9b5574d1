/*
 * Adapts an RxJava Action1 so each emitted item goes to the fragment's showUser. The item is cast
 * to DBUser, so any other type throws ClassCastException.
 */
package com.dorsario.lock.user.fragment;

import com.dorsario.lock.db.dao.DBUser;

import rx.functions.Action1;

final class DBUserCallback implements Action1 {
    private final MeFragment fragment;

    private DBUserCallback(MeFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(MeFragment fragment) {
        return new DBUserCallback(fragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.showUser((DBUser) obj);
    }
}
