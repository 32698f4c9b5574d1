/*
 * Delivers each received value to the received fragment's onLoadSuccess, cast to KeyShareBean, the
 * bean type the not-received bean action also uses.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.key.bean.KeyShareBean;


import rx.functions.Action1;

final class KeyRemoteReceivedBeanAction implements Action1 {
    private final KeyRemoteReceivedFragment fragment;

    private KeyRemoteReceivedBeanAction(KeyRemoteReceivedFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyRemoteReceivedFragment fragment) {
        return new KeyRemoteReceivedBeanAction(fragment);
    }

    @Override
    public void call(Object value) {
        // Other types throw ClassCastException.
        this.fragment.onLoadSuccess((KeyShareBean)value);
    }
}
