/*
 * Click listener holding one SearchDeviceListFragment; each click forwards its view to that
 * fragment's onRefreshClick.
 */
package com.dorsario.lock.key;

import android.view.View;
import android.view.View.OnClickListener;

final class SearchDeviceListSecondClickListener implements OnClickListener {
    private final SearchDeviceListFragment fragment;

    private SearchDeviceListSecondClickListener(SearchDeviceListFragment searchDeviceListFragment) {
        this.fragment = searchDeviceListFragment;
    }

    /**
     * The private constructor leaves this factory as the only way to create one.
     */
    public static OnClickListener create(SearchDeviceListFragment searchDeviceListFragment) {
        return new SearchDeviceListSecondClickListener(searchDeviceListFragment);
    }

    @Override
    public void onClick(View view) {
        this.fragment.onRefreshClick(view);
    }
}
