/*
 * Action1 callback bound to one label fragment: each emitted value is cast to UserInfoBean and
 * passed to onLabelsSaved, so a value of another type throws ClassCastException.
 */
package com.dorsario.lock.user.userinfo;

import com.dorsario.lock.user.bean.UserInfoBean;

import rx.functions.Action1;

final class LabelUserinfoAction implements Action1 {
    private final GuideLabelUserinfoFragment fragment;

    private LabelUserinfoAction(GuideLabelUserinfoFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(GuideLabelUserinfoFragment fragment) {
        return new LabelUserinfoAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.onLabelsSaved((UserInfoBean) o);
    }
}
