/*
 * Click listener that passes every click, together with its view, to the add activity's
 * onNextClicked; create is the only way to build one, because the constructor is private.
 */
package com.dorsario.lock.key.fingerprint;

import android.view.View;

final class KeyFingerPrintAddClickListener implements View.OnClickListener {
    private final KeyFingerPrintAdd addActivity;

    private KeyFingerPrintAddClickListener(KeyFingerPrintAdd activity) {
        addActivity = activity;
    }

    public static View.OnClickListener create(KeyFingerPrintAdd activity) {
        return new KeyFingerPrintAddClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        addActivity.onNextClicked(view);
    }
}
