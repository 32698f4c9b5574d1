/*
 * Adapts SmartDoorDetailsFragment to View.OnClickListener for the title action. Each click passes
 * the clicked view to onTitleActionClick, and create ties the listener to one fragment.
 */
package com.dorsario.lock.user.smartdoor;

import android.view.View;

final class SmartDoorDetailsClickListener implements View.OnClickListener {
    private final SmartDoorDetailsFragment detailsFragment;

    private SmartDoorDetailsClickListener(SmartDoorDetailsFragment detailsFragment) {
        this.detailsFragment = detailsFragment;
    }

    public static View.OnClickListener create(SmartDoorDetailsFragment detailsFragment) {
        return new SmartDoorDetailsClickListener(detailsFragment);
    }

    @Override
    public void onClick(View view) {
        this.detailsFragment.onTitleActionClick(view);
    }
}
