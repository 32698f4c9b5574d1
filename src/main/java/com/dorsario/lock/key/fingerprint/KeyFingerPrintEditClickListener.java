/*
 * Click listener that sends every click, with the clicked view, to the edit activity's save
 * method; create is the only way to build one, because the constructor is private.
 */
package com.dorsario.lock.key.fingerprint;

import android.view.View;

final class KeyFingerPrintEditClickListener implements View.OnClickListener {
    private final KeyFingerPrintEdit editActivity;

    private KeyFingerPrintEditClickListener(KeyFingerPrintEdit activity) {
        editActivity = activity;
    }

    public static View.OnClickListener create(KeyFingerPrintEdit activity) {
        return new KeyFingerPrintEditClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        editActivity.save(view);
    }
}
