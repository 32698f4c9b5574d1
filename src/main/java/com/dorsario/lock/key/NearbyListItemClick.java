/*
 * Item-click listener that passes the parent, row view, position and id unchanged to the
 * fragment's onDeviceItemClick, holding a strong reference to the fragment.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.widget.AdapterView;


final class NearbyListItemClick implements AdapterView.OnItemClickListener {
    private final KeyNearbyListFragment fragment;

    private NearbyListItemClick(final KeyNearbyListFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(final KeyNearbyListFragment fragment) {
        return new NearbyListItemClick(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.onDeviceItemClick(parent, view, position, id);
    }
}
