/*
 * Adapts SmartDoorDetailsFragment to View.OnClickListener, forwarding each click and its view to
 * the fragment's own onClick. One handler in the fragment therefore serves every view this
 * listener is set on.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;

final class SmartDoorDetailsOnClickListener implements View.OnClickListener {
    private final SmartDoorDetailsFragment detailsFragment;

    private SmartDoorDetailsOnClickListener(SmartDoorDetailsFragment detailsFragment) {
        this.detailsFragment = detailsFragment;
    }

    public static View.OnClickListener create(SmartDoorDetailsFragment detailsFragment) {
        return new SmartDoorDetailsOnClickListener(detailsFragment);
    }

    @Override
    public void onClick(View view) {
        this.detailsFragment.onClick(view);
    }
}
