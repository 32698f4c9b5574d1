/*
 * Forwards each received value to the public family-share fragment's setShareRecordList as a raw
 * List, leaving element types unchecked.
 */
package com.dorsario.lock.key;

import java.util.List;

import rx.functions.Action1;

final class KeyPublicFamilyShareListAction implements Action1 {
    private final KeyPublicFamilyShareFragment fragment;

    private KeyPublicFamilyShareListAction(KeyPublicFamilyShareFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyPublicFamilyShareFragment fragment) {
        return new KeyPublicFamilyShareListAction(fragment);
    }

    @Override
    public void call(Object value) {
        // Any List implementation passes; a non-List throws ClassCastException.
        this.fragment.setShareRecordList((List)value);
    }
}
