/*
 * Shared Rx success callback for the table save started by recordSignal; it passes the result to
 * RssiHelper.onUpdateSuccess, which only writes a log line.
 */
package com.dorsario.lock.pass.rssi;

import rx.functions.Action1;

final class UpdateSuccessAction implements Action1 {

    private static final UpdateSuccessAction instance = new UpdateSuccessAction();

    private UpdateSuccessAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        RssiHelper.onUpdateSuccess(o);
    }
}
