/*
 * Adapts an Rx item callback to the key fragment's showSentHint, passing a title TextView and
 * Button captured at creation with each emitted String.
 */
package com.dorsario.lock.key;

import android.widget.Button;
import android.widget.TextView;

import rx.functions.Action1;

final class KeyUpTextAction implements Action1 {
    private final KeyUpAndDownFragment keyFragment;
    private final TextView titleView;
    private final Button button;

    private KeyUpTextAction(KeyUpAndDownFragment keyFragment, TextView titleView, Button button) {
        this.keyFragment = keyFragment;
        this.titleView = titleView;
        this.button = button;
    }

    public static Action1 create(KeyUpAndDownFragment keyFragment, TextView titleView, Button button) {
        return new KeyUpTextAction(keyFragment, titleView, button);
    }

    @Override
    public void call(Object o) {
        // Argument order is title, button, item; a non-String item throws ClassCastException here.
        keyFragment.showSentHint(titleView, button, (String) o);
    }
}
