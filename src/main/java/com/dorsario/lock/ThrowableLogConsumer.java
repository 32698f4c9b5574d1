/*
 * Keeps no fields, so one instance is shared through getInstance. call casts to Throwable, and any
 * other value throws ClassCastException.
 */
package com.dorsario.lock;

import rx.functions.Action1;

/**
 * Stateless singleton forwarding any error to the static TerminusApplication.logError.
 */
final class ThrowableLogConsumer implements Action1 {
    private static final ThrowableLogConsumer instance = new ThrowableLogConsumer();

    private ThrowableLogConsumer() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        TerminusApplication.logError((Throwable) obj);
    }
}
