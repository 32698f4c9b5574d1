/*
 * Hands each value received by this raw Action1 to the visitor-share fragment's setShareRecords as
 * a KeyShareBean.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.KeyShareBean;


import rx.functions.Action1;

final class KeyPersonalVisitorShareSuccessAction implements Action1 {
    private final KeyPersonalVisitorShareFragment fragment;

    private KeyPersonalVisitorShareSuccessAction(KeyPersonalVisitorShareFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyPersonalVisitorShareFragment fragment) {
        return new KeyPersonalVisitorShareSuccessAction(fragment);
    }

    @Override
    public void call(Object value) {
        // Other types throw ClassCastException here; null passes through unchanged.
        this.fragment.setShareRecords((KeyShareBean)value);
    }
}
