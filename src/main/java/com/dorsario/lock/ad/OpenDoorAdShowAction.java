/*
 * Stateless action that passes each ApiResponse to the static OpenDoorAdDialogFragment.onResponse;
 * one shared instance is enough because no fragment is captured.
 */
package com.dorsario.lock.ad;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

final /* synthetic */ class OpenDoorAdShowAction implements Action1 {
    private static final OpenDoorAdShowAction INSTANCE = new OpenDoorAdShowAction();

    private OpenDoorAdShowAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        OpenDoorAdDialogFragment.onResponse((ApiResponse) obj);
    }
}
