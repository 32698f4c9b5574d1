package com.dorsario.lock.key;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

/**
 * Passes each emitted temporary-share result to onTemporaryShareResult. The stream must emit
 * ApiResponse instances, or the cast throws.
 */
final class KeyShareHouseSelectCallback implements Action1 {
    private final KeyShareHouseFragment arg$1;

    private KeyShareHouseSelectCallback(KeyShareHouseFragment keyShareHouseFragment) {
        this.arg$1 = keyShareHouseFragment;
    }

    public static Action1 lambdaFactory$(KeyShareHouseFragment keyShareHouseFragment) {
        return new KeyShareHouseSelectCallback(keyShareHouseFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onTemporaryShareResult((ApiResponse) obj);
    }
}
