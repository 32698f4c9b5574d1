package com.dorsario.lock.key;

import android.widget.Button;

import rx.functions.Action1;

/**
 * Adapts an Rx error callback to the fragment's failure handler, passing along the button
 * that started the send.
 */
final class KeyUpAndDownErrorHandler implements Action1 {
    private final KeyUpAndDownFragment fragment;
    private final Button button;

    private KeyUpAndDownErrorHandler(KeyUpAndDownFragment keyUpAndDownFragment, Button button2) {
        this.fragment = keyUpAndDownFragment;
        this.button = button2;
    }

    public static Action1 create(KeyUpAndDownFragment keyUpAndDownFragment, Button button2) {
        return new KeyUpAndDownErrorHandler(keyUpAndDownFragment, button2);
    }

    @Override
    public void call(Object obj) {
        // The cast throws ClassCastException if anything other than a Throwable is delivered.
        this.fragment.onSendFailed(this.button, (Throwable) obj);
    }
}
