/*
 * Stateless Rx error callback that hands each Throwable to the key fragment's static logError.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class KeyUpSingletonErrorAction implements Action1 {
    /**
     * One shared instance, reusable because the class holds no fields.
     */
    private static final KeyUpSingletonErrorAction INSTANCE = new KeyUpSingletonErrorAction();

    private KeyUpSingletonErrorAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        KeyUpAndDownFragment.logError((Throwable) o);
    }
}
