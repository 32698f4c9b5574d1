/*
 * Builds a click listener that launches the Settings.ACTION_BLUETOOTH_SETTINGS screen; only create
 * can make one.
 */
package com.dorsario.lock.key.keychain;

import android.content.Intent;
import android.view.View;

/**
 * Opens the system Bluetooth settings from the held SearchKeyChainListFragment, as the scan
 * listener's openBluetoothSettings does.
 */
final class SearchBluetoothSettingsClickListener implements View.OnClickListener
{
    private final SearchKeyChainListFragment listener;

    private SearchBluetoothSettingsClickListener(SearchKeyChainListFragment listener)
    {
        this.listener = listener;
    }

    public static View.OnClickListener create(SearchKeyChainListFragment listener)
    {
        return new SearchBluetoothSettingsClickListener(listener);
    }

    @Override
    public void onClick(View v)
    {
        // The activity is started through the fragment, so the fragment must still be attached to
        // its host when the click arrives, or startActivity throws.
        listener.startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
    }
}
