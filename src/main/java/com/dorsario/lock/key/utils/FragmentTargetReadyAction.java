/*
 * Packs a fragment and a ResultCallback into a DownloadHelperTask whose onReady passes both to
 * DownloadHelper.reloadKeys. The constructor is private, so the of factory is the only way to
 * build one.
 */
package com.dorsario.lock.key.utils;

import com.dorsario.component.base.BaseFragment;

final class FragmentTargetReadyAction implements DownloadHelper.DownloadHelperTask {
    private final BaseFragment fragment;
    private final DownloadHelper.ResultCallback target;

    private FragmentTargetReadyAction(BaseFragment fragment, DownloadHelper.ResultCallback target) {
        this.fragment = fragment;
        this.target = target;
    }

    public static DownloadHelper.DownloadHelperTask of(BaseFragment fragment, DownloadHelper.ResultCallback target) {
        return new FragmentTargetReadyAction(fragment, target);
    }

    @Override
    public void onReady() {
        // Each call reuses the same fragment and target, so running onReady again repeats the same
        // reloadKeys call.
        DownloadHelper.reloadKeys(this.fragment, this.target);
    }
}
