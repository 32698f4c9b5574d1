/*
 * Routes a view click to onRetryClick of the KeyChainProductFragment passed to create, handing
 * over the clicked view; the fragment is its only state.
 */
package com.dorsario.lock.key.keychain;

import android.view.View;

final class KeyChainProductSecondClickListener implements View.OnClickListener {
    private final KeyChainProductFragment fragment;

    private KeyChainProductSecondClickListener(KeyChainProductFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(KeyChainProductFragment fragment) {
        return new KeyChainProductSecondClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onRetryClick(view);
    }

}
