/*
 * Rx error callback bound to one CheckPhoneFragment at creation; each error it receives is passed
 * on unchanged to that fragment's onApplyError.
 */
package com.dorsario.lock.key;

import rx.functions.Action1;

final class CheckPhoneErrorHandler implements Action1 {
    private final CheckPhoneFragment fragment;

    private CheckPhoneErrorHandler(CheckPhoneFragment checkPhoneFragment) {
        this.fragment = checkPhoneFragment;
    }

    public static Action1 create(CheckPhoneFragment checkPhoneFragment) {
        return new CheckPhoneErrorHandler(checkPhoneFragment);
    }

    @Override
    public void call(Object obj) {
        // The raw Action1 receives an Object, so any value that is not a Throwable throws
        // ClassCastException here.
        this.fragment.onApplyError((Throwable) obj);
    }
}
