/*
 * Routes a dialog click to the fragment's onAdminChosen with the dialog and index unchanged.
 */
package com.dorsario.lock.key;

import android.content.DialogInterface;


final class KeyPairDialogClickListener implements DialogInterface.OnClickListener {
    private final KeyPairFragment fragment;

    private KeyPairDialogClickListener(KeyPairFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(KeyPairFragment fragment) {
        return new KeyPairDialogClickListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which may be a list position or a negative DialogInterface button constant; both pass
        // through unfiltered.
        this.fragment.onAdminChosen(dialog, which);
    }
}
