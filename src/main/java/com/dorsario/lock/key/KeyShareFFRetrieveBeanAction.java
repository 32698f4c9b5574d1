/*
 * One of the retrieve fragment's raw Action1 adapters; this one narrows its value to
 * FFSharePersonalKeyBean, while the string action narrows to String for onRetrieveSuccess.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.FFSharePersonalKeyBean;


import rx.functions.Action1;

/**
 * Delivers a retrieved personal key bean to the retrieve fragment through handleRetrieveResult.
 */
final class KeyShareFFRetrieveBeanAction implements Action1 {
    private final KeyShareFFRetrieveFragment fragment;

    private KeyShareFFRetrieveBeanAction(KeyShareFFRetrieveFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyShareFFRetrieveFragment fragment) {
        return new KeyShareFFRetrieveBeanAction(fragment);
    }

    @Override
    public void call(Object value) {
        // A value of any other type throws ClassCastException; null passes through.
        this.fragment.handleRetrieveResult((FFSharePersonalKeyBean)value);
    }
}
