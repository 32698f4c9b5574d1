package com.dorsario.lock.key;

import android.view.View;


/**
 * Click listener that hands every click to the fragment's onClick, passing the clicked view
 * through unchanged.
 */
final class KeyControlHouseClickListener implements View.OnClickListener {
    private final KeyControlHouseFragment arg$1;

    private KeyControlHouseClickListener(KeyControlHouseFragment keyControlHouseFragment) {
        this.arg$1 = keyControlHouseFragment;
    }

    public static View.OnClickListener lambdaFactory$(KeyControlHouseFragment keyControlHouseFragment) {
        return new KeyControlHouseClickListener(keyControlHouseFragment);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Runs on the click's thread with no null check, so the fragment reference must be set
        // when this is created.
        this.arg$1.onClick(view);
    }
}
