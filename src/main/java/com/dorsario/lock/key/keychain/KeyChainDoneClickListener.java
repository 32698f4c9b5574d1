/*
 * Lets a view hand its clicks to the product fragment's done handler. The constructor is private,
 * so create is the only way to build one.
 */
package com.dorsario.lock.key.keychain;

import android.view.View;

/**
 * Holds a KeyChainProductFragment and forwards every click, with its view, to onDoneClick.
 */
final class KeyChainDoneClickListener implements View.OnClickListener {
    private final KeyChainProductFragment fragment;

    private KeyChainDoneClickListener(KeyChainProductFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(KeyChainProductFragment fragment) {
        return new KeyChainDoneClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onDoneClick(view);
    }

}
