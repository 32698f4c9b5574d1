/*
 * Click listener bound to one SearchDeviceFragment; each click and its view go to that fragment's
 * onSearchClick.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.view.View.OnClickListener;

final class SearchDeviceFirstClickListener implements OnClickListener {
    private final SearchDeviceFragment fragment;

    private SearchDeviceFirstClickListener(SearchDeviceFragment searchDeviceFragment) {
        this.fragment = searchDeviceFragment;
    }

    /**
     * The private constructor makes this factory the only way to build one.
     */
    public static OnClickListener create(SearchDeviceFragment searchDeviceFragment) {
        return new SearchDeviceFirstClickListener(searchDeviceFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onSearchClick(view);
    }
}
