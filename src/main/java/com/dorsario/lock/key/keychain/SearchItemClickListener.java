/*
 * Passes a list item click, with parent, view, position and id unchanged, to onDeviceSelected of
 * the SearchKeyChainListFragment held since create; each create call builds a new listener.
 */
package com.dorsario.lock.key.keychain;

import android.view.View;
import android.widget.AdapterView;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchKeyChainListFragment fragment;

    private SearchItemClickListener(SearchKeyChainListFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(SearchKeyChainListFragment fragment) {
        return new SearchItemClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.onDeviceSelected(parent, view, position, id);
    }

}
