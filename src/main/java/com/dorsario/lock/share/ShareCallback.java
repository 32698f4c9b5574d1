/*
 * The three outcomes a share can report to its starter.
 */
package com.dorsario.lock.share;

/**
 * Result of one share.
 */
public interface ShareCallback {
    void onComplete(Object result);

    void onCancel();

    void onError(ShareErrorEvent event);
}
