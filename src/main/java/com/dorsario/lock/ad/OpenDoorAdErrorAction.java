/*
 * Stateless error action that hands each Throwable to the static OpenDoorAdDialogFragment.onError,
 * so no fragment instance is captured or needed.
 */
package com.dorsario.lock.ad;

import rx.functions.Action1;

final /* synthetic */ class OpenDoorAdErrorAction implements Action1 {
    private static final OpenDoorAdErrorAction INSTANCE = new OpenDoorAdErrorAction();

    private OpenDoorAdErrorAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        OpenDoorAdDialogFragment.onError((Throwable) obj);
    }
}
