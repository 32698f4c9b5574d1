/*
 * Builds, through create only, a listener bound to one MyGatewayListFragment. It keeps no state
 * but that fragment, so one instance can serve any number of views.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;

/**
 * Forwards every click, together with the clicked view, to the list fragment's onAddButtonClick, and
 * keeps the fragment referenced while registered.
 */
final class MyGatewayListTitleAddClickListener implements View.OnClickListener {
    private final MyGatewayListFragment fragment;

    private MyGatewayListTitleAddClickListener(MyGatewayListFragment myGatewayListFragment) {
        this.fragment = myGatewayListFragment;
    }

    public static View.OnClickListener create(MyGatewayListFragment myGatewayListFragment) {
        return new MyGatewayListTitleAddClickListener(myGatewayListFragment);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.fragment.onAddButtonClick(view);
    }
}
