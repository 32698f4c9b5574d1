/*
 * Click listener that passes the clicked view to the search fragment's onExitClick.
 */
package com.dorsario.lock.bracelet.fragment;

import android.view.View;

/**
 * 退出界面
 */
final class SearchSecondClickListener implements View.OnClickListener {
    private final BraceletSearchFragment fragment;

    private SearchSecondClickListener(BraceletSearchFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(BraceletSearchFragment fragment){
        // The fragment reference is fixed here, so clicks reach this fragment's onExitClick and no
        // other.
        return new SearchSecondClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onExitClick(view);
    }
}
