/*
 * Runnable that calls KeyDownloadFragment.onSuccess when run, so that call can be posted or
 * deferred as a task.
 */
package com.dorsario.lock.key;


final class KeyDownloadSuccessRunnable implements Runnable {
    private final KeyDownloadFragment arg$1;

    private KeyDownloadSuccessRunnable(KeyDownloadFragment keyDownloadFragment) {
        this.arg$1 = keyDownloadFragment;
    }

    public static Runnable lambdaFactory$(KeyDownloadFragment keyDownloadFragment) {
        return new KeyDownloadSuccessRunnable(keyDownloadFragment);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.arg$1.onSuccess();
    }
}
