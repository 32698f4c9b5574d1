package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Forwards each emitted value to onShareSuccess, the same target as the string callback. A value
 * that is not a String fails the cast.
 */
final class KeyShareFragmentTextCallback implements Action1 {
    private final KeyShareFragment arg$1;

    private KeyShareFragmentTextCallback(KeyShareFragment keyShareFragment) {
        this.arg$1 = keyShareFragment;
    }

    public static Action1 lambdaFactory$(KeyShareFragment keyShareFragment) {
        return new KeyShareFragmentTextCallback(keyShareFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onShareSuccess((String) obj);
    }
}
