package com.dorsario.lock.key.keychain;

/**
 * When run, calls onResetFailed on the KeyChainProductFragment$1 instance held since creation.
 */
final class KeyChainCallbackFinishRunnable implements Runnable {
    private final KeyChainProductFragment$1 fragment;

    private KeyChainCallbackFinishRunnable(KeyChainProductFragment$1 fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(KeyChainProductFragment$1 fragment) {
        return new KeyChainCallbackFinishRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.onResetFailed();
    }
}
