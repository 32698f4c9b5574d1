package com.dorsario.lock.key.keychain;

/**
 * When run, calls resetAndConnect on the KeyChainProductFragment$1 instance held since creation.
 */
final class KeyChainCallbackStartRunnable implements Runnable {
    private final KeyChainProductFragment$1 fragment;

    private KeyChainCallbackStartRunnable(KeyChainProductFragment$1 fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(KeyChainProductFragment$1 fragment) {
        return new KeyChainCallbackStartRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.resetAndConnect();
    }
}
