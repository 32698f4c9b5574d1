package com.dorsario.lock.key.keychain;

import android.view.View;

/**
 * Stateless, so one shared instance serves every view. Clicks do nothing, like the scan
 * listener's ignoreClick in SearchKeyChainListFragment.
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
        // The cancel button needs no action of its own, as in the scan listener's ignoreClick.
    }
}
