package com.dorsario.lock.key;


import rx.functions.Action1;

/**
 * Callback that passes each emitted object, uncast, to onKeyDeleted.
 */
final class KeyControlRemoteObjectCallback implements Action1 {
    private final KeyControlRemoteFragment arg$1;

    private KeyControlRemoteObjectCallback(KeyControlRemoteFragment keyControlRemoteFragment) {
        this.arg$1 = keyControlRemoteFragment;
    }

    public static Action1 lambdaFactory$(KeyControlRemoteFragment keyControlRemoteFragment) {
        return new KeyControlRemoteObjectCallback(keyControlRemoteFragment);
    }

    @Override // rx.functions.Action1
    public void call(Object obj) {
        // With no cast here, checking the value's type is left to onKeyDeleted.
        this.arg$1.onKeyDeleted(obj);
    }
}
