/*
 * Action1 bound to one fragment at creation that passes each emitted value to onVillagesReceived;
 * the list cast is unchecked, so element types are not verified here.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.VillageBean;

import java.util.List;

import rx.functions.Action1;

/**
 * Passes the villages holding expired keys to the expired key list.
 */
final class ExpiredListAction implements Action1 {
    private final ExpiredKeyFragment fragment;

    private ExpiredListAction(ExpiredKeyFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(ExpiredKeyFragment fragment) {
        return new ExpiredListAction(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void call(Object value) {
        fragment.onVillagesReceived((List<VillageBean>) value);
    }
}
