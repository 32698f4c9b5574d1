package com.dorsario.lock.key.opendoor;

/**
 * Runnable that re-enables the door image on the given content view when run.
 */
final class ContentRefreshTask implements Runnable {
    private final OpenDoorContentView view;

    private ContentRefreshTask(OpenDoorContentView view) {
        this.view = view;
    }

    public static Runnable create(OpenDoorContentView view) {
        return new ContentRefreshTask(view);
    }

    @Override public void run() {
        view.enableDoorImage();
    }
}
