/*
 * Success callback that casts the emitted value to a raw List and passes it to
 * KeyExpiredFragment.onKeysLoaded.
 */
package com.dorsario.lock.key;

import java.util.List;

import rx.functions.Action1;

final class KeyExpiredListCallback implements Action1 {
    private final KeyExpiredFragment arg$1;

    private KeyExpiredListCallback(KeyExpiredFragment keyExpiredFragment) {
        this.arg$1 = keyExpiredFragment;
    }

    public static Action1 lambdaFactory$(KeyExpiredFragment keyExpiredFragment) {
        return new KeyExpiredListCallback(keyExpiredFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // The List is raw, so element types are not checked here.
        this.arg$1.onKeysLoaded((List) obj);
    }
}
