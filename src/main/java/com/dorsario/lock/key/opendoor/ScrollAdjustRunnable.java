package com.dorsario.lock.key.opendoor;

import com.dorsario.component.views.HorizontalListView;


/**
 * Deferred scrollPrevious call. The cell width is fixed when the runnable is created, not read
 * when it runs.
 */
final class ScrollAdjustRunnable implements Runnable {
    private final HorizontalListView view;
    private final int position;

    private ScrollAdjustRunnable(HorizontalListView view, int position) {
        this.view = view;
        this.position = position;
    }

    public static Runnable create(HorizontalListView view, int position) {
        return new ScrollAdjustRunnable(view, position);
    }

    @Override
    public void run() {
        OpenDoorFragment.DeviceViewHolder.scrollPrevious(view, position);
    }
}
