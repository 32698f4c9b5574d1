/*
 * Shared Rx error callback for the table fetch; it casts the error and passes it to
 * RssiHelper.onFetchFail, which clears the fetching flag.
 */
package com.dorsario.lock.pass.rssi;

import rx.functions.Action1;

final class FetchFailAction implements Action1 {

    private static final FetchFailAction instance = new FetchFailAction();

    private FetchFailAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        RssiHelper.onFetchFail((Throwable) o);
    }
}
