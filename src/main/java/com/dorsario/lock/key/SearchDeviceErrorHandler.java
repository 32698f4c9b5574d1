/*
 * Shared, stateless Rx error callback; each error goes to the static
 * SearchDeviceFragment.ignoreBondError.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class SearchDeviceErrorHandler implements Action1 {
    private static final SearchDeviceErrorHandler instance = new SearchDeviceErrorHandler();

    private SearchDeviceErrorHandler() {
    }

    public static Action1 instance() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        // The cast fails with ClassCastException for any input that is not a Throwable.
        SearchDeviceFragment.ignoreBondError((Throwable) obj);
    }
}
