/*
 * Click listener that passes the KeyItem captured at creation and the clicked view to a static
 * helper on the key fragment.
 */
package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.lock.key.listeners.KeyItem;

final class KeyUpClickListener implements View.OnClickListener {
    private final KeyItem keyHolder;

    private KeyUpClickListener(KeyItem keyHolder) {
        this.keyHolder = keyHolder;
    }

    public static View.OnClickListener create(KeyItem keyHolder) {
        return new KeyUpClickListener(keyHolder);
    }

    @Override
    public void onClick(View view) {
        // No fragment instance is held; the call is static.
        KeyUpAndDownFragment.dismissDialog(keyHolder, view);
    }
}
