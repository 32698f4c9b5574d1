/*
 * Click listener that sends every tap to the captured OpenDoorCouponDialogFragment's
 * onCloseClicked, passing along the clicked view.
 */
package com.dorsario.lock.ad;

import android.view.View;

final /* synthetic */ class OpenDoorCouponClickListener implements View.OnClickListener {
    private final OpenDoorCouponDialogFragment fragment;

    private OpenDoorCouponClickListener(OpenDoorCouponDialogFragment openDoorCouponDialogFragment) {
        this.fragment = openDoorCouponDialogFragment;
    }

    /**
     * A new listener is built for each fragment, so taps always reach the fragment given here.
     */
    public static View.OnClickListener create(OpenDoorCouponDialogFragment openDoorCouponDialogFragment) {
        return new OpenDoorCouponClickListener(openDoorCouponDialogFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onCloseClicked(view);
    }
}
