/*
 * Single stateless RxJava error callback: each emitted item is cast to Throwable and handed to the
 * static OpenDoorFragment.onDeviceListError, so no fragment reference is held.
 */
package com.dorsario.lock.key.opendoor;

import rx.functions.Action1;

final class FragmentErrorAction implements Action1 {
    private static final FragmentErrorAction instance = new FragmentErrorAction();

    private FragmentErrorAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override public void call(Object p1) {
        OpenDoorFragment.onDeviceListError((Throwable) p1);
    }
}
