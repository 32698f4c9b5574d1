/*
 * Stateless singleton Action1 that casts each received value to Throwable and prints its stack
 * trace, like ErrorStackPrinter.
 */
package com.dorsario.lock.pass.view;

import rx.functions.Action1;

final class StackTracePrinter implements Action1 {
    private static final StackTracePrinter INSTANCE = new StackTracePrinter();

    private StackTracePrinter() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        ((Throwable)obj).printStackTrace();
    }
}
