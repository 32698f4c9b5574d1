package com.dorsario.lock.key.opendoor;

import com.dorsario.component.views.HorizontalListView;


/**
 * Deferred scrollNext call. The cell width is fixed when the runnable is created, so later
 * changes at the caller don't affect it.
 */
final class ScrollToPositionRunnable implements Runnable {
    private final HorizontalListView view;
    private final int position;

    private ScrollToPositionRunnable(HorizontalListView view, int position) {
        this.view = view;
        this.position = position;
    }

    public static Runnable create(HorizontalListView view, int position) {
        return new ScrollToPositionRunnable(view, position);
    }

    @Override
    public void run() {
        OpenDoorFragment.DeviceViewHolder.scrollNext(view, position);
    }
}
