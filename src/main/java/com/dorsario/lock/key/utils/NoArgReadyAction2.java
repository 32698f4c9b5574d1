/*
 * A stateless singleton DownloadHelperTask whose onReady only calls DownloadHelper.noOpLoad;
 * instance returns the same object on every call.
 */
package com.dorsario.lock.key.utils;

final class NoArgReadyAction2 implements DownloadHelper.DownloadHelperTask {
    private static final NoArgReadyAction2 INSTANCE = new NoArgReadyAction2();

    private NoArgReadyAction2() {
    }

    public static DownloadHelper.DownloadHelperTask instance() {
        return INSTANCE;
    }

    @Override
    public void onReady() {
        DownloadHelper.noOpLoad();
    }
}
