/*
 * Unlike KeyUploadDialogClickListener, which routes through KeyUploadFragment.dismissDialog2, this
 * calls dismiss on the KeyItem directly.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.view.View.OnClickListener;

import com.dorsario.lock.key.listeners.KeyItem;

/**
 * Click listener that closes the captured dialog.
 */
final class KeyUploadItemClickListener implements OnClickListener {
    private final KeyItem holder;

    private KeyUploadItemClickListener(KeyItem keyItem) {
        this.holder = keyItem;
    }

    public static OnClickListener create(KeyItem keyItem) {
        return new KeyUploadItemClickListener(keyItem);
    }

    @Override
    public void onClick(View view) {
        // The view argument is not used; only the captured item matters.
        this.holder.dismiss();
    }
}
