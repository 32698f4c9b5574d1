/*
 * Action1 callback bound to one birthday fragment: each emitted value is cast to GuideUserinfoBean
 * and passed to showUserInfo; a value of another type throws ClassCastException.
 */
package com.dorsario.lock.user.userinfo;

import com.dorsario.lock.user.userinfo.bean.GuideUserinfoBean;

import rx.functions.Action1;

final class UserinfoBeanAction implements Action1 {
    private final GuideBirthdayUserinfoFragment fragment;

    private UserinfoBeanAction(GuideBirthdayUserinfoFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(GuideBirthdayUserinfoFragment fragment) {
        return new UserinfoBeanAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.showUserInfo((GuideUserinfoBean) o);
    }
}
