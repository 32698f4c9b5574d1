package com.dorsario.lock;

/**
 * Hands the received rx.Subscriber value to BleTestFragment along with the captured fragment.
 */
final class BleTestSubscriptionAction implements rx.Observable.OnSubscribe {
    private final BleTestFragment fragment;

    private BleTestSubscriptionAction(BleTestFragment bleTestFragment) {
        this.fragment = bleTestFragment;
    }

    public static rx.Observable.OnSubscribe create(BleTestFragment bleTestFragment) {
        return new BleTestSubscriptionAction(bleTestFragment);
    }

    @Override
    public void call(Object obj) {
        this.fragment.writeFullLog((rx.Subscriber) obj);
    }
}
