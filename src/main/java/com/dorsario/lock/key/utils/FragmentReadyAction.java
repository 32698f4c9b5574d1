/*
 * Packs a fragment and a LoadCallback into a DownloadHelperTask whose onReady passes both to
 * DownloadHelper.refreshKeys. The constructor is private, so forFragment is the only way to build
 * one.
 */
package com.dorsario.lock.key.utils;

import com.dorsario.component.base.BaseFragment;

final class FragmentReadyAction implements DownloadHelper.DownloadHelperTask {
    private final BaseFragment fragment;
    private final DownloadHelper.LoadCallback callback;

    private FragmentReadyAction(BaseFragment fragment, DownloadHelper.LoadCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public static DownloadHelper.DownloadHelperTask forFragment(BaseFragment fragment, DownloadHelper.LoadCallback loadCallback) {
        return new FragmentReadyAction(fragment, loadCallback);
    }

    @Override
    public void onReady() {
        // Both values go through exactly as they were captured, and nothing here checks them for
        // null.
        DownloadHelper.refreshKeys(this.fragment, this.callback);
    }
}
