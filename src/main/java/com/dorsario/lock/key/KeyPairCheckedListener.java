/*
 * Bridges a checked-state change on a compound button to KeyPairFragment's static
 * toggleNewPasswordVisibility, supplying the view captured at creation.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.widget.CompoundButton;


final class KeyPairCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Fixed at creation and passed with every change.
     */
    private final View view;

    private KeyPairCheckedListener(View view) {
        this.view = view;
    }

    public static CompoundButton.OnCheckedChangeListener create(View view) {
        return new KeyPairCheckedListener(view);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        KeyPairFragment.toggleNewPasswordVisibility(this.view, button, isChecked);
    }
}
