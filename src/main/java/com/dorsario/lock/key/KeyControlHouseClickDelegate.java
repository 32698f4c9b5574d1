/*
 * Click listener that routes every click on the views it is set on into
 * KeyControlHouseFragment.onClick, passing the clicked view unchanged.
 */
package com.dorsario.lock.key;

import android.view.View;


final class KeyControlHouseClickDelegate implements View.OnClickListener {
    private final KeyControlHouseFragment arg$1;

    private KeyControlHouseClickDelegate(KeyControlHouseFragment keyControlHouseFragment) {
        this.arg$1 = keyControlHouseFragment;
    }

    public static View.OnClickListener lambdaFactory$(KeyControlHouseFragment keyControlHouseFragment) {
        return new KeyControlHouseClickDelegate(keyControlHouseFragment);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The listener holds no per-view data, so the fragment must tell clicked views apart
        // itself.
        this.arg$1.onClick(view);
    }
}
