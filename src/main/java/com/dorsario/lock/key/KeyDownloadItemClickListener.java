/*
 * Click listener that captures a KeyItem and passes it with the clicked view to
 * KeyDownloadFragment.onSuccessConfirmed, so the fragment acts on the exact item the listener was
 * made for.
 */
package com.dorsario.lock.key;

import android.view.View;

import com.dorsario.lock.key.listeners.KeyItem;


final class KeyDownloadItemClickListener implements View.OnClickListener {
    private final KeyDownloadFragment arg$1;
    private final KeyItem arg$2;

    private KeyDownloadItemClickListener(KeyDownloadFragment keyDownloadFragment, KeyItem keyItem) {
        this.arg$1 = keyDownloadFragment;
        this.arg$2 = keyItem;
    }

    public static View.OnClickListener lambdaFactory$(KeyDownloadFragment keyDownloadFragment, KeyItem keyItem) {
        return new KeyDownloadItemClickListener(keyDownloadFragment, keyItem);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The item comes first, then the view, matching onSuccessConfirmed's parameters.
        this.arg$1.onSuccessConfirmed(this.arg$2, view);
    }
}
