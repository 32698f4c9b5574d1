package com.dorsario.lock.key.keychain;

/**
 * When run, after the records were cleared, hides the progress dialog of the KeyChainProductFragment
 * held since creation and connects again.
 */
final class KeyChainCallbackStartRunnable implements Runnable {
    private final KeyChainProductFragment fragment;

    private KeyChainCallbackStartRunnable(KeyChainProductFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(KeyChainProductFragment fragment) {
        return new KeyChainCallbackStartRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.hideLoading();
        fragment.connect();
    }
}
