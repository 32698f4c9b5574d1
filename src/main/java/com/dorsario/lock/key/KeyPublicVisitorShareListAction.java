/*
 * Delivers each received value to the public visitor-share fragment's setShareRecordList as a raw
 * List.
 */
package com.dorsario.lock.key;

import java.util.List;

import rx.functions.Action1;

final class KeyPublicVisitorShareListAction implements Action1 {
    private final KeyPublicVisitorShareFragment fragment;

    private KeyPublicVisitorShareListAction(KeyPublicVisitorShareFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyPublicVisitorShareFragment fragment) {
        return new KeyPublicVisitorShareListAction(fragment);
    }

    @Override
    public void call(Object value) {
        // Element types are not checked by this cast; only a non-List value throws
        // ClassCastException.
        this.fragment.setShareRecordList((List)value);
    }
}
