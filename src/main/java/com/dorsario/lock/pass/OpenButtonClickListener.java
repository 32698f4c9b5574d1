/*
 * Click listener that sends taps to OpenDoorActivity.onOpenButtonClick, which either cancels or
 * starts an open attempt and then disables the button for one second.
 */
package com.dorsario.lock.pass;

import android.view.View;

final class OpenButtonClickListener implements View.OnClickListener {

    private final OpenDoorActivity activity;

    private OpenButtonClickListener(OpenDoorActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(OpenDoorActivity activity) {
        return new OpenButtonClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onOpenButtonClick(v);
    }

}
