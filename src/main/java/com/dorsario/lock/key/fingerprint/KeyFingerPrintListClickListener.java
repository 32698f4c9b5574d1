/*
 * Click listener that sends each click to the list fragment's onDeleteAllClick; the fragment puts
 * it on the title bar's right-hand clear text so that tapping the text asks to clear every
 * fingerprint.
 */
package com.dorsario.lock.key.fingerprint;

import android.view.View;

final class KeyFingerPrintListClickListener implements View.OnClickListener {
    private final KeyFingerPrintListFragment fragment;

    private KeyFingerPrintListClickListener(KeyFingerPrintListFragment keyFingerPrintListFragment) {
        fragment = keyFingerPrintListFragment;
    }

    public static View.OnClickListener create(KeyFingerPrintListFragment keyFingerPrintListFragment) {
        return new KeyFingerPrintListClickListener(keyFingerPrintListFragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onDeleteAllClick(view);
    }
}
