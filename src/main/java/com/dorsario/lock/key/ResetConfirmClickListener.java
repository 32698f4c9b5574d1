/*
 * Wraps a KeyControlFragment in a View.OnClickListener, so a click calls the fragment's
 * onResetConfirmed with the clicked view; the private constructor leaves create as the only way to
 * build one.
 */
package com.dorsario.lock.key;

import android.view.View;

final class ResetConfirmClickListener implements View.OnClickListener {
    private final KeyControlFragment fragment;

    private ResetConfirmClickListener(KeyControlFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(KeyControlFragment fragment) {
        return new ResetConfirmClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onResetConfirmed(view);
    }
}
