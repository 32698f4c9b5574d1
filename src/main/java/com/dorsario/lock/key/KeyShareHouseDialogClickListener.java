package com.dorsario.lock.key;

import android.content.DialogInterface;

/**
 * Sends dialog button presses to the fragment's onShareTypeSelected. The dialog and the
 * button index are passed through unchanged.
 */
final class KeyShareHouseDialogClickListener implements DialogInterface.OnClickListener {
    private final KeyShareHouseFragment arg$1;

    private KeyShareHouseDialogClickListener(KeyShareHouseFragment keyShareHouseFragment) {
        this.arg$1 = keyShareHouseFragment;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(KeyShareHouseFragment keyShareHouseFragment) {
        return new KeyShareHouseDialogClickListener(keyShareHouseFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1.onShareTypeSelected(dialogInterface, i);
    }
}
