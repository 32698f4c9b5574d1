/*
 * Adapter item click listener bound to one SearchDeviceListFragment; all four arguments (adapter
 * view, row view, position, row id) go unchanged to that fragment's onItemClick.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

final class SearchDeviceListItemClickListener implements OnItemClickListener {
    private final SearchDeviceListFragment fragment;

    private SearchDeviceListItemClickListener(SearchDeviceListFragment searchDeviceListFragment) {
        this.fragment = searchDeviceListFragment;
    }

    public static OnItemClickListener create(SearchDeviceListFragment searchDeviceListFragment) {
        return new SearchDeviceListItemClickListener(searchDeviceListFragment);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // Position and id pass through exactly as received, so their meaning comes from the
        // adapter behind the list.
        this.fragment.onItemClick(adapterView, view, i, j);
    }
}
