package com.dorsario.lock.key.keychain;

import android.view.View;

/**
 * Forwards every click, with the clicked view, to
 * SearchKeyChainListFragment$1.openBluetoothSettings.
 */
final class SearchItemClickListener2 implements View.OnClickListener
{
    private final SearchKeyChainListFragment$1 listener;

    private SearchItemClickListener2(SearchKeyChainListFragment$1 listener)
    {
        this.listener = listener;
    }

    public static View.OnClickListener create(SearchKeyChainListFragment$1 listener)
    {
        return new SearchItemClickListener2(listener);
    }

    @Override
    public void onClick(View v)
    {
        listener.openBluetoothSettings(v);
    }
}
