/*
 * Untyped Action1 used as an error handler: it holds the fragment given to create and passes each
 * Throwable to onSubmitError on whatever thread delivers it.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

/**
 * Error callback of the key application sent from the phone-check screen.
 */
final class CheckPhoneErrorAction implements Action1 {
    private final CheckPhoneFragment fragment;

    private CheckPhoneErrorAction(CheckPhoneFragment fragment) {
        this.fragment = fragment;
    }

    public static Action1 create(CheckPhoneFragment fragment) {
        return new CheckPhoneErrorAction(fragment);
    }

    @Override
    public void call(Object value) {
        // The value must be a Throwable or the cast fails.
        fragment.onSubmitError((Throwable) value);
    }
}
