/*
 * Click listener that passes the clicked view to the search fragment's onSearchClick.
 */
package com.dorsario.lock.bracelet.fragment;

import android.view.View;

/**
 * 搜索蓝牙设备的点击
 */
final class SearchClickListener implements View.OnClickListener {
    private final BraceletSearchFragment fragment;

    private SearchClickListener(BraceletSearchFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BraceletSearchFragment fragment){
        // The fragment reference is fixed here, so clicks reach this fragment's onSearchClick and
        // no other.
        return new SearchClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onSearchClick(view);
    }
}
