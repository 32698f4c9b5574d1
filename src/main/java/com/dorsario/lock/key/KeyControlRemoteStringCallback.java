/*
 * Success callback that casts each emitted value to String before calling
 * KeyControlRemoteFragment.onKeyDeleted, whereas KeyControlRemoteObjectCallback passes the value
 * on uncast.
 */
package com.dorsario.lock.key;


import rx.functions.Action1;

/**
 * Callback that forwards emitted strings to onKeyDeleted.
 */
final class KeyControlRemoteStringCallback implements Action1 {
    private final KeyControlRemoteFragment arg$1;

    private KeyControlRemoteStringCallback(KeyControlRemoteFragment keyControlRemoteFragment) {
        this.arg$1 = keyControlRemoteFragment;
    }

    public static Action1 lambdaFactory$(KeyControlRemoteFragment keyControlRemoteFragment) {
        return new KeyControlRemoteStringCallback(keyControlRemoteFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // The cast throws ClassCastException on a non-String value; null passes through to
        // onKeyDeleted.
        this.arg$1.onKeyDeleted((String) obj);
    }
}
