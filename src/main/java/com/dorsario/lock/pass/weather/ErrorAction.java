/*
 * Shared single instance used as the error callback of weather requests; it casts the error to
 * Throwable and prints its stack trace.
 */
package com.dorsario.lock.pass.weather;

import rx.functions.Action1;

final class ErrorAction implements Action1 {
    private final static ErrorAction INSTANCE = new ErrorAction();
    private ErrorAction() {}
    public static Action1 getInstance() {
        return INSTANCE;
    }
    @Override
    public void call(Object error) {
        ((Throwable) error).printStackTrace();
    }
}
