/*
 * One of several raw Action1 adapters for the not-received fragment; this one narrows its value to
 * KeyShareBean, while the data and result actions forward values uncast.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.KeyShareBean;


import rx.functions.Action1;

/**
 * Delivers a loaded share bean to the not-received fragment through onShareBeanLoaded.
 */
final class KeyRemoteNotReceivedBeanAction implements Action1 {
    private final KeyRemoteNotReceivedFragment fragment;

    private KeyRemoteNotReceivedBeanAction(KeyRemoteNotReceivedFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyRemoteNotReceivedFragment fragment) {
        return new KeyRemoteNotReceivedBeanAction(fragment);
    }

    @Override
    public void call(Object value) {
        // A value of another type throws ClassCastException here; null passes through.
        this.fragment.onShareBeanLoaded((KeyShareBean)value);
    }
}
