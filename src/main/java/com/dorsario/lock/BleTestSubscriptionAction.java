package com.dorsario.lock;

/**
 * Hands the received rx.g value to BleTestFragment along with the captured fragment.
 */
final class BleTestSubscriptionAction implements rx.a_2.a_3 {
    private final BleTestFragment fragment;

    private BleTestSubscriptionAction(BleTestFragment bleTestFragment) {
        this.fragment = bleTestFragment;
    }

    public static rx.a_2.a_3 create(BleTestFragment bleTestFragment) {
        return new BleTestSubscriptionAction(bleTestFragment);
    }

    @Override
    public void call(Object obj) {
        BleTestFragment.access$15900(this.fragment, (rx.g) obj);
    }
}
