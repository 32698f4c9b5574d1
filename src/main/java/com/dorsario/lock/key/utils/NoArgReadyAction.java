/*
 * A stateless singleton DownloadHelperTask whose onReady only calls DownloadHelper.noOpRefresh;
 * instance returns the same object on every call.
 */
package com.dorsario.lock.key.utils;

final class NoArgReadyAction implements DownloadHelper.DownloadHelperTask {
    private static final NoArgReadyAction INSTANCE = new NoArgReadyAction();

    private NoArgReadyAction() {
    }

    public static DownloadHelper.DownloadHelperTask instance() {
        return INSTANCE;
    }

    @Override
    public void onReady() {
        DownloadHelper.noOpRefresh();
    }
}
