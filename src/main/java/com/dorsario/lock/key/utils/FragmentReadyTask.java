/*
 * Packs a fragment and a LoadCallback into a DownloadHelperTask whose onReady passes both to
 * DownloadHelper.restartRefresh. The constructor is private, so forFragment is the only way to
 * build one.
 */
package com.dorsario.lock.key.utils;

import com.dorsario.component.base.BaseFragment;

final class FragmentReadyTask implements DownloadHelper.DownloadHelperTask {
    private final BaseFragment fragment;
    private final DownloadHelper.LoadCallback callback;

    private FragmentReadyTask(BaseFragment fragment, DownloadHelper.LoadCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public static DownloadHelper.DownloadHelperTask forFragment(BaseFragment fragment, DownloadHelper.LoadCallback loadCallback) {
        return new FragmentReadyTask(fragment, loadCallback);
    }

    @Override
    public void onReady() {
        // Both values go through exactly as they were captured, and nothing here checks them for
        // null.
        DownloadHelper.restartRefresh(this.fragment, this.callback);
    }
}
