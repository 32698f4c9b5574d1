/*
 * Dialog dismiss listener that forwards the dismissed dialog, with a Button captured at creation,
 * to the key fragment's onDialogDismissed.
 */
package com.dorsario.lock.key;

import android.content.DialogInterface;
import android.widget.Button;

final class KeyUpDismissListener implements DialogInterface.OnDismissListener {
    private final KeyUpAndDownFragment keyFragment;
    private final Button button;

    private KeyUpDismissListener(KeyUpAndDownFragment keyFragment, Button button) {
        this.keyFragment = keyFragment;
        this.button = button;
    }

    public static DialogInterface.OnDismissListener create(KeyUpAndDownFragment keyFragment, Button button) {
        return new KeyUpDismissListener(keyFragment, button);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Each dismissal calls the fragment once, Button first and dialog second.
        keyFragment.onDialogDismissed(button, dialogInterface);
    }
}
