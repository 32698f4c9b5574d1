/*
 * Adapts a KeyShareRecordEmployeeOrFamilyFragment to the RxJava Action1 callback shape: create
 * wraps one fragment, and each call forwards the emitted value to that fragment's load-error
 * handler.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Routes stream errors to onLoadError. The failure and refresh-error callbacks go to handleError
 * instead.
 */
final class KeyShareEmployeeErrorCallback implements Action1 {
    private final KeyShareRecordEmployeeOrFamilyFragment arg$1;

    private KeyShareEmployeeErrorCallback(KeyShareRecordEmployeeOrFamilyFragment keyShareRecordEmployeeOrFamilyFragment) {
        this.arg$1 = keyShareRecordEmployeeOrFamilyFragment;
    }

    public static Action1 create(KeyShareRecordEmployeeOrFamilyFragment keyShareRecordEmployeeOrFamilyFragment) {
        return new KeyShareEmployeeErrorCallback(keyShareRecordEmployeeOrFamilyFragment);
    }

    @Override
    public void call(Object obj) {
        // The raw Object is cast without a check, so a non-Throwable value raises
        // ClassCastException here instead of reaching the fragment.
        this.arg$1.onLoadError((Throwable) obj);
    }
}
