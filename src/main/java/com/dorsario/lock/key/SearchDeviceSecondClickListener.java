/*
 * Click listener bound to one SearchDeviceFragment; each click and its view are passed to that
 * fragment's onBackClick.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.view.View.OnClickListener;

final class SearchDeviceSecondClickListener implements OnClickListener {
    private final SearchDeviceFragment fragment;

    private SearchDeviceSecondClickListener(SearchDeviceFragment searchDeviceFragment) {
        this.fragment = searchDeviceFragment;
    }

    /**
     * This is the only factory, because the constructor is private.
     */
    public static OnClickListener create(SearchDeviceFragment searchDeviceFragment) {
        return new SearchDeviceSecondClickListener(searchDeviceFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onBackClick(view);
    }
}
