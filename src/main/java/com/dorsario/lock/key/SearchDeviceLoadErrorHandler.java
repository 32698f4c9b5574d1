/*
 * Single shared, stateless Rx error callback; each error goes to the static
 * SearchDeviceFragment.ignoreTimerError.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class SearchDeviceLoadErrorHandler implements Action1 {
    private static final SearchDeviceLoadErrorHandler instance = new SearchDeviceLoadErrorHandler();

    private SearchDeviceLoadErrorHandler() {
    }

    public static Action1 instance() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        // The cast throws ClassCastException if anything other than a Throwable arrives.
        SearchDeviceFragment.ignoreTimerError((Throwable) obj);
    }
}
