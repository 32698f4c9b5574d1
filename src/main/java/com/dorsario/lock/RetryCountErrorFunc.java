/*
 * Stateless Func2 singleton that casts its two arguments to Integer and Throwable and returns
 * TerminusApplication.shouldRetry's result for them.
 */
package com.dorsario.lock;

final class RetryCountErrorFunc implements rx.functions.Func2 {
    private static final RetryCountErrorFunc instance = new RetryCountErrorFunc();

    private RetryCountErrorFunc() {
    }

    public static rx.functions.Func2 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        return TerminusApplication.shouldRetry((Integer) obj, (Throwable) obj2);
    }
}
