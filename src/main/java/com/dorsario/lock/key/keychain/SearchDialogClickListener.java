/*
 * Forwards a dialog click, with the dialog and its which value unchanged, to onDialogClick of the
 * SearchKeyChainListFragment given to create; the listener keeps no state of its own.
 */
package com.dorsario.lock.key.keychain;

import android.content.DialogInterface;

final class SearchDialogClickListener implements DialogInterface.OnClickListener {
    private final SearchKeyChainListFragment fragment;

    private SearchDialogClickListener(SearchKeyChainListFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(SearchKeyChainListFragment fragment) {
        return new SearchDialogClickListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onDialogClick(dialog, which);
    }
}
