/*
 * Defers a call to onKeyCopied on the KeyChainProductFragment given to create until the runnable
 * is run; it holds nothing else.
 */
package com.dorsario.lock.key.keychain;

final class KeyChainProductTaskRunnable implements Runnable {
    private final KeyChainProductFragment fragment;

    private KeyChainProductTaskRunnable(KeyChainProductFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(KeyChainProductFragment fragment) {
        return new KeyChainProductTaskRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.onKeyCopied();
    }
}
