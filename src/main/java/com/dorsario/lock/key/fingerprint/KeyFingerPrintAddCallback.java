/*
 * Adapts an Rx Action1 by casting each emitted object to StepResult and passing it to the add
 * activity's handleKeyResult; any other object type throws ClassCastException.
 */
package com.dorsario.lock.key.fingerprint;

import com.dorsario.lock.key.results.StepResult;

import rx.functions.Action1;

final class KeyFingerPrintAddCallback implements Action1 {
    private final KeyFingerPrintAdd addActivity;

    private KeyFingerPrintAddCallback(KeyFingerPrintAdd activity) {
        addActivity = activity;
    }

    public static Action1 create(KeyFingerPrintAdd activity) {
        return new KeyFingerPrintAddCallback(activity);
    }

    @Override
    public void call(Object object) {
        addActivity.handleKeyResult((StepResult) object);
    }
}
