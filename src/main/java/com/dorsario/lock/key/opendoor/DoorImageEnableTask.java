/*
 * Lets the door image be re-enabled later, for example from a delayed Handler post. The task keeps
 * the view referenced until it runs.
 */
package com.dorsario.lock.key.opendoor;

/**
 * Runnable that re-enables the door image on the given content view when run.
 */
final class DoorImageEnableTask implements Runnable {
    private final OpenDoorContentView view;

    private DoorImageEnableTask(OpenDoorContentView view) {
        this.view = view;
    }

    public static Runnable create(OpenDoorContentView view) {
        return new DoorImageEnableTask(view);
    }

    @Override public void run() {
        view.enableDoorImage();
    }
}
