/*
 * Adapts an untyped RxJava Action1 to a typed fragment callback: create binds the fragment, and
 * each delivered item is cast and handed to onAuditSubmitted.
 */
package com.dorsario.lock.key;

import com.dorsario.lock.user.bean.IntegralBean;

import rx.functions.Action1;

/**
 * Rx callback that passes the loaded IntegralBean to the fragment's onAuditSubmitted.
 */
final class CheckPhoneAuditAction implements Action1 {
    private final CheckPhoneFragment fragment;

    private CheckPhoneAuditAction(CheckPhoneFragment checkPhoneFragment) {
        this.fragment = checkPhoneFragment;
    }

    public static Action1 create(CheckPhoneFragment checkPhoneFragment) {
        return new CheckPhoneAuditAction(checkPhoneFragment);
    }

    @Override
    public void call(Object obj) {
        // The cast throws if the item delivered is not an IntegralBean.
        this.fragment.onAuditSubmitted((IntegralBean) obj);
    }
}
