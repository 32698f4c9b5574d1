package com.dorsario.lock;

import com.dorsario.component.bean.ApiResponse;

import rx.b.b;

/**
 * Subscriber that casts each result to ApiResponse and hands it to the application's onResponse.
 */
final class TerminusApplicationBeanConsumer implements b {
    private final TerminusApplication application;

    private TerminusApplicationBeanConsumer(TerminusApplication terminusApplication) {
        this.application = terminusApplication;
    }

    public static b create(TerminusApplication terminusApplication) {
        return new TerminusApplicationBeanConsumer(terminusApplication);
    }

    @Override
    public void call(Object obj) {
        this.application.onResponse((ApiResponse) obj);
    }
}
