/*
 * Provides one shared, stateless RxJava error callback that hands every Throwable it receives to
 * TerminusKeyReceiver.ignoreError.
 */
package com.dorsario.lock.jpush;

import rx.functions.Action1;

final class ThrowableConsumer implements Action1<Throwable> {
    private static final ThrowableConsumer instance = new ThrowableConsumer();

    private ThrowableConsumer() {
    }

    public static Action1<Throwable> getInstance() {
        return instance;
    }

    @Override
    public void call(Throwable throwable) {
        TerminusKeyReceiver.ignoreError(throwable);
    }
}
