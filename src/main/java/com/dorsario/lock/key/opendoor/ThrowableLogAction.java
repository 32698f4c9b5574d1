package com.dorsario.lock.key.opendoor;


import rx.functions.Action1;

/**
 * Stateless error callback shared as one instance; forwards every Throwable to onKeysReloadError, which ignores it.
 */
final class ThrowableLogAction implements Action1 {
    private static final ThrowableLogAction INSTANCE = new ThrowableLogAction();

    private ThrowableLogAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object p1) {
        OpenDoorFragment.onKeysReloadError((Throwable) p1);
    }
}
