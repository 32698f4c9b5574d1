/*
 * Rx callback bound to one OpenDoorFragment that casts each emitted item to a Collection and hands
 * it to setPendingKeys; an item of another type throws ClassCastException.
 */
package com.dorsario.lock.key.opendoor;

import java.util.Collection;

import rx.functions.Action1;

final class FragmentCollectionAction implements Action1 {
    private final OpenDoorFragment fragment;

    private FragmentCollectionAction(OpenDoorFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(OpenDoorFragment fragment) {
        return new FragmentCollectionAction(fragment);
    }

    @Override
    public void call(Object p1) {
        fragment.setPendingKeys((Collection) p1);
    }
}
