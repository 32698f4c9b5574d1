/*
 * Adapts an Rx item callback to the check-phone fragment, handing each emitted item to its
 * onApplySuccess.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.user.bean.IntegralBean;

import rx.functions.Action1;

/**
 * Expects an IntegralBean item for onApplySuccess; any other type throws ClassCastException.
 */
final class CheckPhoneIntegralAction implements Action1 {
    /**
     * Fragment that receives every item; set once at creation and never replaced.
     */
    private final CheckPhoneFragment checkPhoneFragment;

    private CheckPhoneIntegralAction(CheckPhoneFragment checkPhoneFragment) {
        this.checkPhoneFragment = checkPhoneFragment;
    }

    /**
     * Static factory returning the raw Action1 type, so callers see no item type.
     */
    public static Action1 create(CheckPhoneFragment checkPhoneFragment) {
        return new CheckPhoneIntegralAction(checkPhoneFragment);
    }

    @Override
    public void call(Object o) {
        checkPhoneFragment.onApplySuccess((IntegralBean) o);
    }
}
