/*
 * Click listener that passes each click to the fragment's onRefreshClick. NearbyListScanClick
 * calls the same method, so both controls trigger one action.
 */
package com.dorsario.lock.key;

import android.view.View;


final class NearbyListRefreshClick implements View.OnClickListener {
    private final KeyNearbyListFragment fragment;

    private NearbyListRefreshClick(final KeyNearbyListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final KeyNearbyListFragment fragment) {
        return new NearbyListRefreshClick(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onRefreshClick(v);
    }
}
