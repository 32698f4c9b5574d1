/*
 * Captures an index at creation and, when run, reports it through onConnectError of the
 * KeyChainProductFragment, so the index reaches the fragment whenever the runnable is executed.
 */
package com.dorsario.lock.key.keychain;

final class KeyChainProductIndexRunnable implements Runnable {
    private final KeyChainProductFragment fragment;
    private final int index;

    private KeyChainProductIndexRunnable(KeyChainProductFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    public static Runnable create(KeyChainProductFragment fragment, int index) {
        return new KeyChainProductIndexRunnable(fragment, index);
    }

    @Override
    public void run() {
        fragment.onConnectError(index);
    }
}
