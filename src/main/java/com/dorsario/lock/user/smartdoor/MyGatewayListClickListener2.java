package com.dorsario.lock.user.smartdoor;

import android.view.View;

/**
 * Forwards every click, together with the clicked view, to the list fragment's onAddButtonClick, and
 * keeps the fragment referenced while registered.
 */
final class MyGatewayListClickListener2 implements View.OnClickListener {
    private final MyGatewayListFragment fragment;

    private MyGatewayListClickListener2(MyGatewayListFragment myGatewayListFragment) {
        this.fragment = myGatewayListFragment;
    }

    public static View.OnClickListener create(MyGatewayListFragment myGatewayListFragment) {
        return new MyGatewayListClickListener2(myGatewayListFragment);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.fragment.onAddButtonClick(view);
    }
}
