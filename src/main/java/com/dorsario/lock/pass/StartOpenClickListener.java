package com.dorsario.lock.pass;

import android.view.View;

/**
 * Forwards clicks on the auto-lock button to the activity, which sends the open command again
 * through the current presenter.
 */
final class StartOpenClickListener implements View.OnClickListener {

    private final OpenDoorActivity activity;

    private StartOpenClickListener(OpenDoorActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(OpenDoorActivity activity) {
        return new StartOpenClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onStartOpenClick(v);
    }

}
