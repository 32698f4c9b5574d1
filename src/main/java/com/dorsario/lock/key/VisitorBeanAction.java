package com.dorsario.lock.key;

import com.dorsario.component.bean.ApiResponse;

import rx.functions.Action1;

/**
 * Casts each item to the raw ApiResponse type for handleShareResult, so its payload type is not checked
 * here.
 */
final class VisitorBeanAction implements Action1 {
    private final KeyShareToVistorFragment visitorFragment;

    private VisitorBeanAction(KeyShareToVistorFragment visitorFragment) {
        this.visitorFragment = visitorFragment;
    }

    public static Action1 create(KeyShareToVistorFragment visitorFragment) {
        return new VisitorBeanAction(visitorFragment);
    }

    @Override
    public void call(Object o) {
        visitorFragment.handleShareResult((ApiResponse) o);
    }
}
