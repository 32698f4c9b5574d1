package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Routes a stream's error to onForeverShareError. Only Throwable values are expected here, so the
 * cast is not checked.
 */
final class KeyShareHouseErrorCallback implements Action1 {
    private final KeyShareHouseFragment arg$1;

    private KeyShareHouseErrorCallback(KeyShareHouseFragment keyShareHouseFragment) {
        this.arg$1 = keyShareHouseFragment;
    }

    public static Action1 lambdaFactory$(KeyShareHouseFragment keyShareHouseFragment) {
        return new KeyShareHouseErrorCallback(keyShareHouseFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onForeverShareError((Throwable) obj);
    }
}
