/*
 * Turns a click into a call of GateWayDetailFragment.onUnbindClick with the clicked view. create
 * is the only way to build one, and the listener keeps the fragment referenced while the button
 * holds it.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;

/**
 * The confirm button of the "delete gateway" dialog: unbinds the gateway.
 */
final class GateWayDetailClickListenerBs implements View.OnClickListener {
    private final GateWayDetailFragment fragment;

    private GateWayDetailClickListenerBs(GateWayDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(GateWayDetailFragment fragment) {
        return new GateWayDetailClickListenerBs(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onUnbindClick(view);
    }
}
