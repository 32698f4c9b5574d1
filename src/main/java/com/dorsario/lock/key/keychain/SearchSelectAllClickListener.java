package com.dorsario.lock.key.keychain;

import android.view.View;

/**
 * Forwards each click, with the clicked view, to onHintClick on the held
 * SearchKeyChainListFragment.
 */
final class SearchSelectAllClickListener implements View.OnClickListener {
    private final SearchKeyChainListFragment fragment;

    private SearchSelectAllClickListener(SearchKeyChainListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SearchKeyChainListFragment fragment) {
        return new SearchSelectAllClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onHintClick(view);
    }

}
