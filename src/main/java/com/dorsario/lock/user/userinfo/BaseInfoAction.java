/*
 * Adapts an RxJava Action1 to the birthday fragment: each emitted value is cast to a base-info
 * bean and handed to that fragment's onUserInfoSaved method.
 */
package com.dorsario.lock.user.userinfo;

import com.dorsario.lock.user.bean.UserInfoBean;

import rx.functions.Action1;

final class BaseInfoAction implements Action1 {
    private final GuideBirthdayUserinfoFragment fragment;

    private BaseInfoAction(GuideBirthdayUserinfoFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(GuideBirthdayUserinfoFragment fragment) {
        return new BaseInfoAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onUserInfoSaved((UserInfoBean.BaseInfoBean) o);
    }
}
