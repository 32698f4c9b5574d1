/*
 * Turns the cancelling of a dialog into a call to onClearCancelled on the KeyChainProductFragment
 * given to create, passing the cancelled dialog along and keeping no other state.
 */
package com.dorsario.lock.key.keychain;

import android.content.DialogInterface;

final class KeyChainProductCancelListener implements DialogInterface.OnCancelListener {
    private final KeyChainProductFragment fragment;

    private KeyChainProductCancelListener(KeyChainProductFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnCancelListener create(KeyChainProductFragment fragment) {
        return new KeyChainProductCancelListener(fragment);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.onClearCancelled(dialog);
    }

}
