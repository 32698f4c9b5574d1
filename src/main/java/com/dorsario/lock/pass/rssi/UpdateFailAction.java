/*
 * Shared Rx error callback for the asynchronous table save started by recordSignal; it casts the
 * error and passes it to RssiHelper.onUpdateFail, which logs it.
 */
package com.dorsario.lock.pass.rssi;

import rx.functions.Action1;

final class UpdateFailAction implements Action1 {

    private static final UpdateFailAction instance = new UpdateFailAction();

    private UpdateFailAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        RssiHelper.onUpdateFail((Throwable) o);
    }
}
