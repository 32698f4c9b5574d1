/*
 * Wraps the fragment's onHintClick as a View.OnClickListener. The private constructor leaves
 * create as the single factory, and the listener keeps the fragment referenced while a view holds
 * it.
 */
package com.dorsario.lock.key.keychain;

import android.view.View;

/**
 * Forwards each click, with the clicked view, to onHintClick on the held
 * SearchKeyChainListFragment.
 */
final class SearchHintClickListener implements View.OnClickListener {
    private final SearchKeyChainListFragment fragment;

    private SearchHintClickListener(SearchKeyChainListFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SearchKeyChainListFragment fragment) {
        return new SearchHintClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onHintClick(view);
    }

}
