package com.dorsario.lock.key.opendoor;

import android.view.View;

import com.dorsario.component.views.HorizontalListView;

import java.util.ArrayList;

/**
 * Holds the list view and the item list given at creation; adjustRightEdge sees that same
 * ArrayList, so later changes to it show through.
 */
final class ListClickListener implements View.OnClickListener {
    private final HorizontalListView view;
    private final ArrayList items;

    private ListClickListener(HorizontalListView view, ArrayList items) {
        this.view = view;
        this.items = items;
    }

    public static View.OnClickListener create(HorizontalListView view, ArrayList items) {
        return new ListClickListener(view, items);
    }

    @Override
    public void onClick(View p1) {
        OpenDoorFragment.DeviceViewHolder.adjustRightEdge(view, items, p1);
    }
}
