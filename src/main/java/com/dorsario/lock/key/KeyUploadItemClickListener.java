package com.dorsario.lock.key;

import android.view.View;
import android.view.View.OnClickListener;

import com.dorsario.lock.key.listeners.KeyItem;

/**
 * Click listener that hands the captured key item and the clicked view to the static item-click
 * handler.
 */
final class KeyUploadItemClickListener implements OnClickListener {
    private final KeyItem holder;

    private KeyUploadItemClickListener(KeyItem keyItem) {
        this.holder = keyItem;
    }

    /**
     * The key item is captured when the listener is built.
     */
    public static OnClickListener create(KeyItem keyItem) {
        return new KeyUploadItemClickListener(keyItem);
    }

    @Override
    public void onClick(View view) {
        KeyUploadFragment$1.onKeyItemClick(this.holder, view);
    }
}
