package com.dorsario.lock;

/**
 * Passes the captured fragment and its shared StringBuffer, with the rx.Subscriber argument, to
 * BleTestFragment.
 */
final class BleTestResultAction implements rx.Observable.OnSubscribe {
    private final BleTestFragment fragment;
    private final StringBuffer buffer;

    private BleTestResultAction(BleTestFragment bleTestFragment, StringBuffer stringBuffer) {
        this.fragment = bleTestFragment;
        this.buffer = stringBuffer;
    }

    public static rx.Observable.OnSubscribe create(BleTestFragment bleTestFragment, StringBuffer stringBuffer) {
        return new BleTestResultAction(bleTestFragment, stringBuffer);
    }

    @Override
    public void call(Object obj) {
        // The cast to rx.Subscriber fails if another type is delivered.
        this.fragment.writeLogBufferAsync(this.buffer, (rx.Subscriber) obj);
    }
}
