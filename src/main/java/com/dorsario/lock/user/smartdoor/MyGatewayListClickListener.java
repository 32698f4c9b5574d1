/*
 * Wraps a MyGatewayListFragment as a View.OnClickListener built through create. The clicked view
 * is passed through unchanged, so the fragment receives the exact view that fired.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;

/**
 * Sends every click to MyGatewayListFragment.onAddClick.
 */
final class MyGatewayListClickListener implements View.OnClickListener {
    private final MyGatewayListFragment gatewayListFragment;

    private MyGatewayListClickListener(MyGatewayListFragment gatewayListFragment) {
        this.gatewayListFragment = gatewayListFragment;
    }

    public static View.OnClickListener create(MyGatewayListFragment gatewayListFragment) {
        return new MyGatewayListClickListener(gatewayListFragment);
    }

    @Override
    public void onClick(View view) {
        this.gatewayListFragment.onAddClick(view);
    }
}
