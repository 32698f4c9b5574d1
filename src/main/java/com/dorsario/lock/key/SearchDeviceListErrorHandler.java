/*
 * Single shared Rx error callback with no state; each error is handed to the static
 * SearchDeviceListFragment.ignoreError.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class SearchDeviceListErrorHandler implements Action1 {
    private static final SearchDeviceListErrorHandler instance = new SearchDeviceListErrorHandler();

    private SearchDeviceListErrorHandler() {
    }

    public static Action1 instance() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        // Input that is not a Throwable fails the cast with ClassCastException.
        SearchDeviceListFragment.ignoreError((Throwable) obj);
    }
}
