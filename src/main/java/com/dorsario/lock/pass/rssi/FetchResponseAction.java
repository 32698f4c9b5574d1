/*
 * Shared Rx success callback for the table fetch; it casts the emitted item to ApiResponse and
 * hands it to RssiHelper.handleFetchResponse, which stores the new table.
 */
package com.dorsario.lock.pass.rssi;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

final class FetchResponseAction implements Action1 {

    private static final FetchResponseAction instance = new FetchResponseAction();

    private FetchResponseAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        RssiHelper.handleFetchResponse((ApiResponse) o);
    }
}
