package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.lock.key.listeners.KeyItem;


/**
 * Click listener that only closes the key backup dialog (a KeyItem) it was made for.
 */
final class KeyDownloadDeleteClickListener implements View.OnClickListener {
    private final KeyItem arg$1;

    private KeyDownloadDeleteClickListener(KeyItem keyItem) {
        this.arg$1 = keyItem;
    }

    public static View.OnClickListener lambdaFactory$(KeyItem keyItem) {
        return new KeyDownloadDeleteClickListener(keyItem);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Like the detail listener, it closes the dialog it was made for.
        this.arg$1.dismiss();
    }
}
