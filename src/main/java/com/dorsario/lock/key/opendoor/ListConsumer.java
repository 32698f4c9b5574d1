/*
 * RxJava callback bound to one fragment: each emitted item is cast to Collection and displayed
 * through showDeviceList, so an item of another type raises ClassCastException.
 */
package com.dorsario.lock.key.opendoor;

import java.util.Collection;

import rx.functions.Action1;

final class ListConsumer implements Action1 {
    private final OpenDoorFragment fragment;

    private ListConsumer(OpenDoorFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(OpenDoorFragment fragment) {
        return new ListConsumer(fragment);
    }

    @Override public void call(Object p1) {
        fragment.showDeviceList((Collection) p1);
    }
}
