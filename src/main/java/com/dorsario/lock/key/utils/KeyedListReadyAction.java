/*
 * Packs a fragment, a ResultCallback, a string key and a list into a DownloadHelperTask. When
 * onReady runs, all four go unchanged to DownloadHelper.relayListAgain.
 */
package com.dorsario.lock.key.utils;

import com.dorsario.component.base.BaseFragment;

import java.util.List;

final class KeyedListReadyAction implements DownloadHelper.DownloadHelperTask {
    private final BaseFragment fragment;
    private final DownloadHelper.ResultCallback target;
    private final String key;
    private final List items;

    private KeyedListReadyAction(BaseFragment fragment, DownloadHelper.ResultCallback target, String key, List items) {
        this.fragment = fragment;
        this.target = target;
        this.key = key;
        this.items = items;
    }

    /**
     * The keyPrefix argument is stored in the key field. The list is kept as a reference and not
     * copied, so changes made to it before onReady runs are visible there.
     */
    public static DownloadHelper.DownloadHelperTask of(BaseFragment fragment, DownloadHelper.ResultCallback target, String keyPrefix, List items) {
        return new KeyedListReadyAction(fragment, target, keyPrefix, items);
    }

    @Override
    public void onReady() {
        DownloadHelper.relayListAgain(this.fragment, this.target, this.key, this.items);
    }
}
