/*
 * Delivers each value an Rx Action1 receives to the fragment's setShareRecords after casting it to
 * KeyShareBean.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.KeyShareBean;


import rx.functions.Action1;

final class KeyPersonalFamilyShareSuccessAction implements Action1 {
    private final KeyPersonalFamilyShareFragment fragment;

    private KeyPersonalFamilyShareSuccessAction(KeyPersonalFamilyShareFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyPersonalFamilyShareFragment fragment) {
        return new KeyPersonalFamilyShareSuccessAction(fragment);
    }

    @Override
    public void call(Object value) {
        // A null value is passed through as null; any other type throws ClassCastException.
        this.fragment.setShareRecords((KeyShareBean)value);
    }
}
