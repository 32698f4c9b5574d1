/*
 * Each instance built by create stays bound to one fragment and passes the clicked view unchanged
 * to onClearClick.
 */
package com.dorsario.lock;

import android.view.View;

/**
 * Forwards clicks to onClearClick, the second click handler of BleTestFragment.
 */
final class BleTestOtherClickListener implements View.OnClickListener {
    private final BleTestFragment fragment;

    private BleTestOtherClickListener(BleTestFragment bleTestFragment) {
        this.fragment = bleTestFragment;
    }

    public static View.OnClickListener create(BleTestFragment bleTestFragment) {
        return new BleTestOtherClickListener(bleTestFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onClearClick(view);
    }
}
