/*
 * Adapts the fragment's onGetData to RxJava's raw Action1 interface, so it can be passed where an
 * Action1 handles emitted data beans.
 */
package com.dorsario.lock.bracelet.fragment;

import com.dorsario.lock.bracelet.bean.BraceletDataBean;

import rx.functions.Action1;

final class BraceletInfoBeanAction implements Action1 {
    private final BraceletInfoFragment fragment;

    private BraceletInfoBeanAction(BraceletInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(BraceletInfoFragment fragment){
        return new BraceletInfoBeanAction(fragment);
    }

    @Override
    public void call(Object o) {
        // The raw Action1 receives Object; a non-BraceletDataBean throws ClassCastException here,
        // while null passes the cast.
        fragment.onGetData((BraceletDataBean) o);
    }
}
