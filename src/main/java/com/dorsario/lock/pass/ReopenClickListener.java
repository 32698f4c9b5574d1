/*
 * Forwards clicks on the reopen button to OpenDoorActivity.onReopenClick, passing the clicked view
 * through unchanged. The listener holds the activity strongly for as long as a view keeps it.
 * Instances come from create.
 */
package com.dorsario.lock.pass;

import android.view.View;

/**
 * Attached to the reopen button; the activity only retries when the view allows a reopen.
 */
final class ReopenClickListener implements View.OnClickListener {

    private final OpenDoorActivity activity;

    private ReopenClickListener(OpenDoorActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(OpenDoorActivity activity) {
        return new ReopenClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onReopenClick(v);
    }

}
