/*
 * Rx Action1 that casts each event to FingerPrintResult and passes it to the list fragment through
 * the static onFingerPrintResult, which calls the fragment's private setAdapter; any other event
 * type throws ClassCastException.
 */
package com.dorsario.lock.key.fingerprint;

import com.dorsario.lock.key.results.FingerPrintResult;

import rx.functions.Action1;

final class KeyFingerPrintListCallback implements Action1 {
    private final KeyFingerPrintListFragment fragment;

    private KeyFingerPrintListCallback(KeyFingerPrintListFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(KeyFingerPrintListFragment fragment) {
        return new KeyFingerPrintListCallback(fragment);
    }

    @Override
    public void call(Object object) {
        KeyFingerPrintListFragment.onFingerPrintResult(fragment, (FingerPrintResult) object);
    }
}
