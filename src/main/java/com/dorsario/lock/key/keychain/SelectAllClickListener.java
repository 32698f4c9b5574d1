package com.dorsario.lock.key.keychain;

import android.view.View;

/**
 * Holds a KeyChainProductFragment and forwards every click, with its view, to onDoneClick.
 */
final class SelectAllClickListener implements View.OnClickListener {
    private final KeyChainProductFragment fragment;

    private SelectAllClickListener(KeyChainProductFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(KeyChainProductFragment fragment) {
        return new SelectAllClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onDoneClick(view);
    }

}
