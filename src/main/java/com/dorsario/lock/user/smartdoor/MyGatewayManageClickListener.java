/*
 * Adapts MyGatewayManageFragment to View.OnClickListener through create, so one instance can be
 * set on any view. The listener keeps a reference to the fragment for as long as it stays attached
 * to a view.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;

/**
 * Sends every click to MyGatewayManageFragment.onUnbindClick, whichever view was clicked.
 */
final class MyGatewayManageClickListener implements View.OnClickListener {

    private final MyGatewayManageFragment gatewayManageFragment;


    private MyGatewayManageClickListener(MyGatewayManageFragment gatewayManageFragment) {
        this.gatewayManageFragment = gatewayManageFragment;
    }

    public static View.OnClickListener create(MyGatewayManageFragment gatewayManageFragment) {
        return new MyGatewayManageClickListener(gatewayManageFragment);
    }

    @Override
    public void onClick(View view) {
        this.gatewayManageFragment.onUnbindClick(view);
    }
}
