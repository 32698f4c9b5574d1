/*
 * Runnable that closes the given OpenDoorActivity through its closeActivity method, so the close
 * can be posted with a delay on a view.
 */
package com.dorsario.lock.pass;

final class ActivityFinishRunnable implements Runnable {

    private final OpenDoorActivity activity;

    private ActivityFinishRunnable(OpenDoorActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(OpenDoorActivity activity) {
        return new ActivityFinishRunnable(activity);
    }

    @Override
    public void run() {
        activity.closeActivity();
    }
}
