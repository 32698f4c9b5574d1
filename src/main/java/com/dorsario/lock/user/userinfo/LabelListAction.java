/*
 * Action1 callback for the label fragment that casts each emitted value to a raw List and hands it
 * to handleLabelsLoaded; element types are not checked here.
 */
package com.dorsario.lock.user.userinfo;

import java.util.List;

import rx.functions.Action1;

final class LabelListAction implements Action1 {
    private final GuideLabelUserinfoFragment fragment;

    private LabelListAction(GuideLabelUserinfoFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(GuideLabelUserinfoFragment fragment) {
        return new LabelListAction(fragment);
    }

    @Override
    public void call(Object o) {
        fragment.handleLabelsLoaded((List) o);
    }
}
