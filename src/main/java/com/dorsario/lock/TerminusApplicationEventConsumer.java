package com.dorsario.lock;

import com.dorsario.baselib.event.BaseEvent;

import rx.b.b;

/**
 * Subscriber that casts each emitted object to BaseEvent and delivers it to the application's
 * onEvent.
 */
final class TerminusApplicationEventConsumer implements b {
    private final TerminusApplication application;

    private TerminusApplicationEventConsumer(TerminusApplication terminusApplication) {
        this.application = terminusApplication;
    }

    public static b create(TerminusApplication terminusApplication) {
        return new TerminusApplicationEventConsumer(terminusApplication);
    }

    @Override
    public void call(Object obj) {
        this.application.onEvent((BaseEvent) obj);
    }
}
