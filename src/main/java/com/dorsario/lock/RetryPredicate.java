/*
 * Shared Func2 for Rx retry that takes the attempt count and the error and returns the Boolean
 * from UserKeyInfoManager.shouldRetry to decide whether to resubscribe.
 */
package com.dorsario.lock;

final class RetryPredicate implements rx.functions.Func2 {
    private static final RetryPredicate instance = new RetryPredicate();

    private RetryPredicate() {
    }

    public static rx.functions.Func2 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object integer, Object throwable) {
        return UserKeyInfoManager.shouldRetry((Integer) integer, (Throwable) throwable);
    }
}
