/*
 * Scroll-state listener that captures a GateAdapter, a HorizontalListView, its item list and the
 * left and right icon and view pairs when created. On each scroll-state change it forwards all of
 * them, with the new state, to OpenDoorFragment.DeviceViewHolder.onScrollStateChanged, and holds
 * no logic of its own. The list is stored by reference, so changes the caller makes to it show in
 * later calls.
 */
package com.dorsario.lock.key.opendoor;

import android.view.View;
import android.widget.ImageView;

import com.dorsario.component.views.HorizontalListView;

import java.util.ArrayList;

final class ScrollStateListener implements HorizontalListView.OnScrollStateChangedListener {
    private final OpenDoorFragment.DeviceViewHolder.GateAdapter item;
    private final HorizontalListView listView;
    private final ArrayList list;
    private final ImageView leftIcon;
    private final View leftView;
    private final ImageView rightIcon;
    private final View rightView;

    private ScrollStateListener(OpenDoorFragment.DeviceViewHolder.GateAdapter item, HorizontalListView listView, ArrayList list, ImageView leftIcon, View leftView, ImageView rightIcon, View rightView) {
        this.item = item;
        this.listView = listView;
        this.list = list;
        this.leftIcon = leftIcon;
        this.leftView = leftView;
        this.rightIcon = rightIcon;
        this.rightView = rightView;
    }

    public static HorizontalListView.OnScrollStateChangedListener create(OpenDoorFragment.DeviceViewHolder.GateAdapter item, HorizontalListView listView, ArrayList list, ImageView leftIcon, View leftView, ImageView rightIcon, View rightView) {
        return new ScrollStateListener(item, listView, list, leftIcon, leftView, rightIcon, rightView);
    }

    @Override
    public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState p1) {
        // The arguments are passed in the order they were captured, followed by the new scroll
        // state.
        OpenDoorFragment.DeviceViewHolder.onScrollStateChanged(item, listView, list, leftIcon, leftView, rightIcon, rightView, p1);
    }
}
