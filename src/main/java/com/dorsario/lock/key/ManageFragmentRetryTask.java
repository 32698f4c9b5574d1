/*
 * Runnable that calls retry on the captured KeyManageFragment$8 host when run, so the retry call
 * can be posted for later.
 */
package com.dorsario.lock.key;


final class ManageFragmentRetryTask implements Runnable {
    private final KeyManageFragment$8 host;

    private ManageFragmentRetryTask(final KeyManageFragment$8 host) {
        this.host = host;
    }

    public static Runnable create(final KeyManageFragment$8 host) {
        return new ManageFragmentRetryTask(host);
    }

    @Override
    public void run() {
        host.retry();
    }
}
