/*
 * Runnable wrapping one KeyUploadFragment; running it calls that fragment's onSuccess, so the
 * success handling can be passed wherever a Runnable is expected.
 */
package com.dorsario.lock.key;

final class KeyUploadSuccessRunnable implements Runnable {
    private final KeyUploadFragment fragment;

    private KeyUploadSuccessRunnable(KeyUploadFragment keyUploadFragment) {
        this.fragment = keyUploadFragment;
    }

    public static Runnable create(KeyUploadFragment keyUploadFragment) {
        return new KeyUploadSuccessRunnable(keyUploadFragment);
    }

    @Override
    public void run() {
        this.fragment.onSuccess();
    }
}
