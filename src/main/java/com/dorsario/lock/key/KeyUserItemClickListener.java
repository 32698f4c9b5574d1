/*
 * Click listener pairing a KeyUserListFragment with one CustomDialog; a click hands both the
 * dialog and the clicked view to the fragment's exitAfterDismiss.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.view.View.OnClickListener;

import com.dorsario.component.dialog2.CustomDialog;

final class KeyUserItemClickListener implements OnClickListener {
    private final KeyUserListFragment fragment;
    /**
     * The dialog is captured at creation, so each listener acts on the dialog it was built for,
     * not on whichever dialog the fragment shows later.
     */
    private final CustomDialog item;

    private KeyUserItemClickListener(KeyUserListFragment keyUserListFragment, CustomDialog customDialog) {
        this.fragment = keyUserListFragment;
        this.item = customDialog;
    }

    public static OnClickListener create(KeyUserListFragment keyUserListFragment, CustomDialog customDialog) {
        return new KeyUserItemClickListener(keyUserListFragment, customDialog);
    }

    @Override
    public void onClick(View view) {
        this.fragment.exitAfterDismiss(this.item, view);
    }
}
