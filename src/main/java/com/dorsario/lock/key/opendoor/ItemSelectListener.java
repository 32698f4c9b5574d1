package com.dorsario.lock.key.opendoor;

import android.view.View;
import android.widget.AdapterView;


/**
 * Routes list item clicks to the holder's onItemClick. The field named item holds the
 * GateAdapter, which is passed ahead of the usual parent, view, position and id.
 */
final class ItemSelectListener implements AdapterView.OnItemClickListener {
    private final OpenDoorFragment.DeviceViewHolder handler;
    private final OpenDoorFragment.DeviceViewHolder.GateAdapter item;

    private ItemSelectListener(OpenDoorFragment.DeviceViewHolder handler, OpenDoorFragment.DeviceViewHolder.GateAdapter gateAdapter) {
        this.handler = handler;
        this.item = gateAdapter;
    }

    public static AdapterView.OnItemClickListener create(OpenDoorFragment.DeviceViewHolder handler, OpenDoorFragment.DeviceViewHolder.GateAdapter gateAdapter) {
        return new ItemSelectListener(handler, gateAdapter);
    }

    @Override
    public void onItemClick(AdapterView p1, View p2, int p3, long p4) {
        handler.onItemClick(item, p1, p2, p3, p4);
    }
}
