package com.dorsario.lock.key;

import android.content.DialogInterface;

/**
 * Hands every dialog button press to the fragment's onCategorySelected. The dialog and the button index
 * are passed through unchanged, with no filtering.
 */
final class KeyShareFragmentClickListener implements DialogInterface.OnClickListener {
    private final KeyShareFragment arg$1;

    private KeyShareFragmentClickListener(KeyShareFragment keyShareFragment) {
        this.arg$1 = keyShareFragment;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(KeyShareFragment keyShareFragment) {
        return new KeyShareFragmentClickListener(keyShareFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1.onCategorySelected(dialogInterface, i);
    }
}
