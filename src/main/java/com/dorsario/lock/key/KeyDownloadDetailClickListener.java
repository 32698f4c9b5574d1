package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.lock.key.listeners.KeyItem;


/**
 * Click listener that only closes the key backup dialog (a KeyItem) it was made for.
 */
final class KeyDownloadDetailClickListener implements View.OnClickListener {
    private final KeyItem arg$1;

    private KeyDownloadDetailClickListener(KeyItem keyItem) {
        this.arg$1 = keyItem;
    }

    public static View.OnClickListener lambdaFactory$(KeyItem keyItem) {
        return new KeyDownloadDetailClickListener(keyItem);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Closes the error dialog; no fragment instance is held.
        this.arg$1.dismiss();
    }
}
