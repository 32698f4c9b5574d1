/*
 * Single stateless RxJava error callback that casts each emitted item to Throwable and passes it
 * to the static OpenDoorFragment.onLocalKeysError.
 */
package com.dorsario.lock.key.opendoor;

import rx.functions.Action1;

final class ErrorLogAction implements Action1 {
    private static final ErrorLogAction instance = new ErrorLogAction();

    private ErrorLogAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override public void call(Object p1) {
        OpenDoorFragment.onLocalKeysError((Throwable) p1);
    }
}
