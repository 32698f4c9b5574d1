package com.dorsario.lock;

/**
 * Passes the captured fragment and its shared StringBuffer, with the rx.g argument, to
 * BleTestFragment.
 */
final class BleTestResultAction implements rx.a_2.a_3 {
    private final BleTestFragment fragment;
    private final StringBuffer buffer;

    private BleTestResultAction(BleTestFragment bleTestFragment, StringBuffer stringBuffer) {
        this.fragment = bleTestFragment;
        this.buffer = stringBuffer;
    }

    public static rx.a_2.a_3 create(BleTestFragment bleTestFragment, StringBuffer stringBuffer) {
        return new BleTestResultAction(bleTestFragment, stringBuffer);
    }

    @Override
    public void call(Object obj) {
        // The cast to rx.g fails if another type is delivered.
        BleTestFragment.access$15700(this.fragment, this.buffer, (rx.g) obj);
    }
}
