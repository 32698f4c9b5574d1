/*
 * Stateless singleton error callback for the saveMessages subscription: it casts what it receives
 * to Throwable and hands it to MessageSyncManager.logError.
 */
package com.dorsario.lock.message;

import rx.functions.Action1;

final class ErrorConsumer implements Action1 {

    private static final ErrorConsumer instance = new ErrorConsumer();

    private ErrorConsumer() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        MessageSyncManager.logError((Throwable) obj);
    }
}
