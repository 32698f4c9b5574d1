package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Forwards each emitted value to the fragment's onShareSuccess. Any value that is not a String
 * fails the cast with a ClassCastException.
 */
final class KeyShareFragmentStringCallback implements Action1 {
    private final KeyShareFragment arg$1;

    private KeyShareFragmentStringCallback(KeyShareFragment keyShareFragment) {
        this.arg$1 = keyShareFragment;
    }

    public static Action1 lambdaFactory$(KeyShareFragment keyShareFragment) {
        return new KeyShareFragmentStringCallback(keyShareFragment);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.onShareSuccess((String) obj);
    }
}
