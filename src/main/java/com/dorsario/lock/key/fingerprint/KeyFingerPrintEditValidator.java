/*
 * Back-click handler that returns the boolean from the edit activity's exitPage unchanged, so that
 * method alone decides the result that onBackClick reports to its caller.
 */
package com.dorsario.lock.key.fingerprint;

import com.dorsario.component.base.BackClickListener;

final class KeyFingerPrintEditValidator implements BackClickListener {
    private final KeyFingerPrintEdit editActivity;

    private KeyFingerPrintEditValidator(KeyFingerPrintEdit activity) {
        editActivity = activity;
    }

    public static BackClickListener create(KeyFingerPrintEdit activity) {
        return new KeyFingerPrintEditValidator(activity);
    }

    @Override
    public boolean onBackClick() {
        return editActivity.exitPage();
    }
}
