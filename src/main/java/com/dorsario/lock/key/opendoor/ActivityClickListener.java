package com.dorsario.lock.key.opendoor;

import android.view.View;

/**
 * Forwards every click on the attached view to OpenDoorActivity.closeActivity with the clicked view.
 */
final class ActivityClickListener implements View.OnClickListener {
    private final OpenDoorActivity activity;

    private ActivityClickListener(OpenDoorActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(OpenDoorActivity activity) {
        return new ActivityClickListener(activity);
    }

    @Override public void onClick(View p1) {
        activity.closeActivity(p1);
    }
}
