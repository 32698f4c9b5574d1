/*
 * Hands each list item click to the KeyChainProductFragment fixed at construction, passing parent,
 * view, position and id unchanged to its onItemClick.
 */
package com.dorsario.lock.key.keychain;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final KeyChainProductFragment fragment;

    private ItemClickListener(KeyChainProductFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The constructor is private, so this is the only way to get an instance, and each call builds
     * a new one.
     */
    public static AdapterView.OnItemClickListener create(KeyChainProductFragment fragment) {
        return new ItemClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.onItemClick(parent, view, position, id);
    }
}
