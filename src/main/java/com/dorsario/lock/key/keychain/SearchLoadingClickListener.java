/*
 * Wraps the fragment's onLoadingClick as a View.OnClickListener. create is the only factory, and
 * the fragment stays referenced for as long as a view holds this listener.
 */
package com.dorsario.lock.key.keychain;

import android.view.View;

/**
 * Forwards each click, with the clicked view, to onLoadingClick on the held
 * SearchKeyChainListFragment.
 */
final class SearchLoadingClickListener implements View.OnClickListener {
    private final SearchKeyChainListFragment fragment;

    private SearchLoadingClickListener(SearchKeyChainListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SearchKeyChainListFragment fragment) {
        return new SearchLoadingClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onLoadingClick(view);
    }
}
