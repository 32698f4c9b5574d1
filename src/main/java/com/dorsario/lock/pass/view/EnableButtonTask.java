/*
 * Runnable that re-enables the open-door image of one OpenDoorContentView when run;
 * showOpenSuccess posts it with a 1200 ms delay.
 */
package com.dorsario.lock.pass.view;

final class EnableButtonTask implements Runnable {
    private final OpenDoorContentView contentView;

    private EnableButtonTask(OpenDoorContentView contentView) {
        this.contentView = contentView;
    }

    public static Runnable create(OpenDoorContentView contentView) {
        return new EnableButtonTask(contentView);
    }

    @Override
    public void run() {
        contentView.enableOpenButton();
    }
}
