/*
 * Turns UserInfo events, which MeFragment treats as a logout signal, into calls to its onLogout
 * through a raw Action1.
 */
package com.dorsario.lock.user.fragment;

import com.dorsario.lock.user.UserInfo;

import rx.functions.Action1;

final class LogoutEventAction implements Action1 {
    private final MeFragment fragment;

    private LogoutEventAction(MeFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(MeFragment fragment) {
        return new LogoutEventAction(fragment);
    }

    @Override
    public void call(Object o) {
        // SettingFragment.clearLoginState posts a fresh, empty UserInfo, and that instance arrives
        // here.
        fragment.onLogout((UserInfo) o);
    }
}
