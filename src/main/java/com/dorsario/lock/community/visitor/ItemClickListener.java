package com.dorsario.lock.community.visitor;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards list item clicks to the fragment, passing every argument through unchanged.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final CountryCodeFragment fragment;

    private ItemClickListener(CountryCodeFragment fragment) {
        this.fragment = fragment;
    }

    public static AdapterView.OnItemClickListener create(CountryCodeFragment fragment) {
        return new ItemClickListener(fragment);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        fragment.onItemPicked(parent, view, position, id);
    }

}
