package com.dorsario.lock.key.opendoor;

import android.view.View;

import com.dorsario.component.views.HorizontalListView;


/**
 * Click listener bound to one HorizontalListView; passes that list and the clicked view to
 * adjustLeftEdge.
 */
final class ViewClickListener implements View.OnClickListener {
    private final HorizontalListView view;

    private ViewClickListener(HorizontalListView view) {
        this.view = view;
    }

    public static View.OnClickListener create(HorizontalListView view) {
        return new ViewClickListener(view);
    }

    @Override
    public void onClick(View p1) {
        OpenDoorFragment.DeviceViewHolder.adjustLeftEdge(view, p1);
    }
}
