package com.dorsario.lock;

import com.dorsario.baselib.event.SessionEvent;

import rx.functions.Action1;

/**
 * Subscriber that casts each emitted object to SessionEvent and delivers it to the application's
 * onAppStateChanged.
 */
final class TerminusApplicationEventConsumer implements Action1 {
    private final TerminusApplication application;

    private TerminusApplicationEventConsumer(TerminusApplication terminusApplication) {
        this.application = terminusApplication;
    }

    public static Action1 create(TerminusApplication terminusApplication) {
        return new TerminusApplicationEventConsumer(terminusApplication);
    }

    @Override
    public void call(Object obj) {
        this.application.onAppStateChanged((SessionEvent) obj);
    }
}
