/*
 * Binds KeyControlRemoteFragment at creation and keeps no other state, so one instance can serve
 * several views; the fragment receives the clicked view to tell them apart.
 */
package com.dorsario.lock.key;

import android.view.View;


/**
 * Click listener for the remote-control screen that forwards clicks to onDeleteClick.
 */
final class KeyControlRemoteClickListener implements View.OnClickListener {
    private final KeyControlRemoteFragment arg$1;

    private KeyControlRemoteClickListener(KeyControlRemoteFragment keyControlRemoteFragment) {
        this.arg$1 = keyControlRemoteFragment;
    }

    public static View.OnClickListener lambdaFactory$(KeyControlRemoteFragment keyControlRemoteFragment) {
        return new KeyControlRemoteClickListener(keyControlRemoteFragment);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The view is passed through unchanged.
        this.arg$1.onDeleteClick(view);
    }
}
