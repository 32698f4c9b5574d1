/*
 * Click listener that passes its captured KeyItem and the clicked view to the static
 * KeyUploadFragment.dismissDialog2; it holds only the item, with no fragment reference.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.view.View.OnClickListener;

import com.dorsario.lock.key.listeners.KeyItem;

final class KeyUploadDialogClickListener implements OnClickListener {
    private final KeyItem holder;

    private KeyUploadDialogClickListener(KeyItem keyItem) {
        this.holder = keyItem;
    }

    public static OnClickListener create(KeyItem keyItem) {
        return new KeyUploadDialogClickListener(keyItem);
    }

    @Override
    public void onClick(View view) {
        // This is a static call, so no fragment instance is needed.
        KeyUploadFragment.dismissDialog2(this.holder, view);
    }
}
