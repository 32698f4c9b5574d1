package com.dorsario.lock;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

/**
 * Subscriber that casts each result to ApiResponse and hands it to the application's onResultChecked.
 */
final class TerminusApplicationBeanConsumer implements Action1 {
    private final TerminusApplication application;

    private TerminusApplicationBeanConsumer(TerminusApplication terminusApplication) {
        this.application = terminusApplication;
    }

    public static Action1 create(TerminusApplication terminusApplication) {
        return new TerminusApplicationBeanConsumer(terminusApplication);
    }

    @Override
    public void call(Object obj) {
        this.application.onResultChecked((ApiResponse) obj);
    }
}
