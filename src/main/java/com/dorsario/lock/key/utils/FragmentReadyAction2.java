/*
 * Packs a fragment and a LoadCallback into a DownloadHelperTask whose onReady passes both to
 * DownloadHelper.retryRefresh. The constructor is private, so forFragment is the only way to build
 * one.
 */
package com.dorsario.lock.key.utils;

import com.dorsario.component.base.BaseFragment;

final class FragmentReadyAction2 implements DownloadHelper.DownloadHelperTask {
    private final BaseFragment fragment;
    private final DownloadHelper.LoadCallback callback;

    private FragmentReadyAction2(BaseFragment fragment, DownloadHelper.LoadCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public static DownloadHelper.DownloadHelperTask forFragment(BaseFragment fragment, DownloadHelper.LoadCallback loadCallback) {
        return new FragmentReadyAction2(fragment, loadCallback);
    }

    @Override
    public void onReady() {
        // Each call reuses the same fragment and callback, so running onReady again repeats the
        // same retryRefresh call.
        DownloadHelper.retryRefresh(this.fragment, this.callback);
    }
}
