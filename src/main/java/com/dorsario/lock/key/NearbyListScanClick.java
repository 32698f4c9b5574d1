package com.dorsario.lock.key;

import android.view.View;


/**
 * Click listener for the scan control; it forwards the click to the fragment's onRefreshClick.
 */
final class NearbyListScanClick implements View.OnClickListener {
    private final KeyNearbyListFragment fragment;

    private NearbyListScanClick(final KeyNearbyListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final KeyNearbyListFragment fragment) {
        return new NearbyListScanClick(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.onRefreshClick(v);
    }
}
