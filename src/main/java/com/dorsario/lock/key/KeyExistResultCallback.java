package com.dorsario.lock.key;

import com.dorsario.lock.key.results.ConfirmResult;


import rx.functions.Action1;

/**
 * Success callback that passes the key check result to the fragment's page-close handler.
 */
final class KeyExistResultCallback implements Action1 {
    private final KeyExistFragment arg$1;

    private KeyExistResultCallback(KeyExistFragment keyExistFragment) {
        this.arg$1 = keyExistFragment;
    }

    public static Action1 lambdaFactory$(KeyExistFragment keyExistFragment) {
        return new KeyExistResultCallback(keyExistFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // The emitted value must be a ConfirmResult, or the cast throws.
        this.arg$1.onClosePage((ConfirmResult) obj);
    }
}
