package com.dorsario.lock;

import rx.b.b;

/**
 * Stateless singleton forwarding any error to the static TerminusApplication.onError.
 */
final class ThrowableLogConsumer implements b {
    private static final ThrowableLogConsumer instance = new ThrowableLogConsumer();

    private ThrowableLogConsumer() {
    }

    public static b getInstance() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        TerminusApplication.onError((Throwable) obj);
    }
}
