package com.dorsario.lock.key.keychain;

/**
 * When run, after clearing the records failed, hides the progress dialog of the
 * KeyChainProductFragment held since creation and shows the connect-failed dialog.
 */
final class KeyChainCallbackFinishRunnable implements Runnable {
    private final KeyChainProductFragment fragment;

    private KeyChainCallbackFinishRunnable(KeyChainProductFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(KeyChainProductFragment fragment) {
        return new KeyChainCallbackFinishRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.hideLoading();
        fragment.showConnectFailedDialog();
    }
}
