/*
 * Adapts View.OnClickListener to a single fragment method, keeping a strong reference to the
 * fragment and passing the clicked view through unchanged.
 */
package com.dorsario.lock.key;

import android.view.View;


/**
 * Click listener that forwards each click to the fragment's openLocationSettings.
 */
final class NearbyBaseClickListener implements View.OnClickListener {
    private final KeyNearbyBaseFragment fragment;

    private NearbyBaseClickListener(final KeyNearbyBaseFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final KeyNearbyBaseFragment fragment) {
        return new NearbyBaseClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.openLocationSettings(v);
    }
}
