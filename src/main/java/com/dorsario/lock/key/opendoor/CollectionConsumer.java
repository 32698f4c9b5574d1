/*
 * RxJava callback bound to one fragment: each emitted item is cast to Collection and passed to
 * setKeysFromServer, so an item of any other type raises ClassCastException.
 */
package com.dorsario.lock.key.opendoor;

import java.util.Collection;

import rx.functions.Action1;

final class CollectionConsumer implements Action1 {
    private final OpenDoorFragment fragment;

    private CollectionConsumer(OpenDoorFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(OpenDoorFragment fragment) {
        return new CollectionConsumer(fragment);
    }

    @Override public void call(Object p1) {
        fragment.setKeysFromServer((Collection) p1);
    }
}
