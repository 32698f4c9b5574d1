/*
 * Forwards each value an Rx Action1 receives to the fragment's showRegions, cast to a raw
 * ArrayList, so element types go unchecked.
 */
package com.dorsario.lock.key;

import java.util.ArrayList;

import rx.functions.Action1;

final class AvailableRoomChooseListAction implements Action1 {
    private final AvailableRoomChooseFragment fragment;

    private AvailableRoomChooseListAction(AvailableRoomChooseFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(AvailableRoomChooseFragment fragment) {
        return new AvailableRoomChooseListAction(fragment);
    }

    @Override
    public void call(Object value) {
        // A List that is not an ArrayList throws ClassCastException here.
        this.fragment.showRegions((ArrayList)value);
    }
}
