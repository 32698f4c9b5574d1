package com.dorsario.lock.pass;

import android.view.View;

/**
 * Attached to the reopen button; the activity only retries when the view allows a reopen.
 */
final class CloseClickListener implements View.OnClickListener {

    private final OpenDoorActivity activity;

    private CloseClickListener(OpenDoorActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(OpenDoorActivity activity) {
        return new CloseClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onCloseClick(v);
    }

}
