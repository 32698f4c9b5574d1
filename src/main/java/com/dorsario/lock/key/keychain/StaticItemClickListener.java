package com.dorsario.lock.key.keychain;

import android.view.View;

/**
 * Stateless, so one shared instance serves every view. Clicks go to
 * SearchKeyChainListFragment$1.ignoreClick.
 */
final class StaticItemClickListener implements View.OnClickListener
{
    private static final StaticItemClickListener INSTANCE = new StaticItemClickListener();

    private StaticItemClickListener() {}

    public static View.OnClickListener getInstance()
    {
        return INSTANCE;
    }

    @Override
    public void onClick(View v)
    {
        SearchKeyChainListFragment$1.ignoreClick(v);
    }
}
