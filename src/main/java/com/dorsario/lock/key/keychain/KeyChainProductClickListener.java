/*
 * Routes a view click to onCancelClick of the KeyChainProductFragment passed to create, handing
 * over the clicked view; each create call yields a separate instance.
 */
package com.dorsario.lock.key.keychain;

import android.view.View;

final class KeyChainProductClickListener implements View.OnClickListener {
    private final KeyChainProductFragment fragment;

    private KeyChainProductClickListener(KeyChainProductFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(KeyChainProductFragment fragment) {
        return new KeyChainProductClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onCancelClick(view);
    }

}
