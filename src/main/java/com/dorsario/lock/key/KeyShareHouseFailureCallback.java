package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Routes selection-stream errors to onForeverShareError. The emitted value must be a Throwable, or
 * the cast fails before the handler runs.
 */
final class KeyShareHouseFailureCallback implements Action1 {
    private final KeyShareHouseFragment arg$1;

    private KeyShareHouseFailureCallback(KeyShareHouseFragment keyShareHouseFragment) {
        this.arg$1 = keyShareHouseFragment;
    }

    public static Action1 lambdaFactory$(KeyShareHouseFragment keyShareHouseFragment) {
        return new KeyShareHouseFailureCallback(keyShareHouseFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onForeverShareError((Throwable) obj);
    }
}
