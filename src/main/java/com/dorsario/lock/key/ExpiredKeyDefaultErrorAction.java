/*
 * Action1 that passes each error, cast to Throwable, to the static
 * ExpiredKeyFragment.onHouseGroupsError; getInstance always returns the same eagerly created
 * object.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Holds no state, so one shared instance takes every grouping error.
 */
final class ExpiredKeyDefaultErrorAction implements Action1 {
    private static final ExpiredKeyDefaultErrorAction INSTANCE = new ExpiredKeyDefaultErrorAction();

    private ExpiredKeyDefaultErrorAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object value) {
        ExpiredKeyFragment.onHouseGroupsError((Throwable) value);
    }
}
