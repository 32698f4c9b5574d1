/*
 * Adapts a BleTestFragment to View.OnClickListener. The constructor is private, so instances come
 * only from create, and each stays bound to the fragment given there.
 */
package com.dorsario.lock;

import android.view.View;

/**
 * Forwards view clicks to BleTestFragment.onStartClick on the captured fragment.
 */
final class BleTestClickListener implements View.OnClickListener {
    private final BleTestFragment fragment;

    private BleTestClickListener(BleTestFragment bleTestFragment) {
        this.fragment = bleTestFragment;
    }

    public static View.OnClickListener create(BleTestFragment bleTestFragment) {
        return new BleTestClickListener(bleTestFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onStartClick(view);
    }
}
