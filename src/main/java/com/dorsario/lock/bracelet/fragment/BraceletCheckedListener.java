/*
 * Forwards each checked-state change of the CompoundButton it is registered on to the fragment's
 * onHeartSwitchChanged.
 */
package com.dorsario.lock.bracelet.fragment;

import android.widget.CompoundButton;

final class BraceletCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final BraceletInfoFragment fragment;

    private BraceletCheckedListener(BraceletInfoFragment fragment) {
        this.fragment = fragment;
    }

    public static CompoundButton.OnCheckedChangeListener create(BraceletInfoFragment fragment){
        return new BraceletCheckedListener(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Both the button and its new state pass through untouched, so the fragment can tell which
        // button fired and what its state is now.
        fragment.onHeartSwitchChanged(compoundButton, b);
    }
}
