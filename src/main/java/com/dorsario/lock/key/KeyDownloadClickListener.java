/*
 * Holds only KeyDownloadFragment, so every view it is set on leads to the same handler, which
 * receives the clicked view.
 */
package com.dorsario.lock.key;

import android.view.View;


/**
 * Click listener that forwards clicks to the download fragment's onDownloadClicked.
 */
final class KeyDownloadClickListener implements View.OnClickListener {
    private final KeyDownloadFragment arg$1;

    private KeyDownloadClickListener(KeyDownloadFragment keyDownloadFragment) {
        this.arg$1 = keyDownloadFragment;
    }

    public static View.OnClickListener lambdaFactory$(KeyDownloadFragment keyDownloadFragment) {
        return new KeyDownloadClickListener(keyDownloadFragment);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The view is passed through unchanged.
        this.arg$1.onDownloadClicked(view);
    }
}
