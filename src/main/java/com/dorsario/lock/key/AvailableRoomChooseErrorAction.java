/*
 * Adapts the room-choose fragment's error handling to an Rx Action1: each value received is cast
 * to Throwable and passed to handleError.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

final class AvailableRoomChooseErrorAction implements Action1 {
    private final AvailableRoomChooseFragment fragment;

    private AvailableRoomChooseErrorAction(AvailableRoomChooseFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(AvailableRoomChooseFragment fragment) {
        return new AvailableRoomChooseErrorAction(fragment);
    }

    @Override
    public void call(Object value) {
        // A value that is not a Throwable throws ClassCastException here; null passes the cast
        // unchanged.
        this.fragment.handleError((Throwable)value);
    }
}
