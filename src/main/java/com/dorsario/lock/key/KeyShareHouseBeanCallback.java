package com.dorsario.lock.key;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

/**
 * Passes each emitted forever-share result to onForeverShareSuccess. The stream must emit
 * ApiResponse instances, or the cast throws.
 */
final class KeyShareHouseBeanCallback implements Action1 {
    private final KeyShareHouseFragment arg$1;

    private KeyShareHouseBeanCallback(KeyShareHouseFragment keyShareHouseFragment) {
        this.arg$1 = keyShareHouseFragment;
    }

    public static Action1 lambdaFactory$(KeyShareHouseFragment keyShareHouseFragment) {
        return new KeyShareHouseBeanCallback(keyShareHouseFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onForeverShareSuccess((ApiResponse) obj);
    }
}
