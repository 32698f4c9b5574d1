/*
 * Adapts an Rx item callback to the key fragment's updateCountdown, pairing each emitted Long with
 * the Button captured at creation.
 */
package com.dorsario.lock.key;

import android.widget.Button;

import rx.functions.Action1;

final class KeyUpCountdownAction implements Action1 {
    private final KeyUpAndDownFragment keyFragment;
    private final Button button;

    private KeyUpCountdownAction(KeyUpAndDownFragment keyFragment, Button button) {
        this.keyFragment = keyFragment;
        this.button = button;
    }

    public static Action1 create(KeyUpAndDownFragment keyFragment, Button button) {
        return new KeyUpCountdownAction(keyFragment, button);
    }

    @Override
    public void call(Object o) {
        // Cast to boxed Long: a null item passes through, while another numeric type such as
        // Integer throws ClassCastException.
        keyFragment.updateCountdown(button, (Long) o);
    }
}
