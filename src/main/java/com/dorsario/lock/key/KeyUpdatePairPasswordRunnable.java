package com.dorsario.lock.key;

/**
 * Runnable that reports a finished pair-password update to its owner.
 */
final class KeyUpdatePairPasswordRunnable implements Runnable {
    private final KeyUpdatePairPasswordFragment$1 owner;

    private KeyUpdatePairPasswordRunnable(KeyUpdatePairPasswordFragment$1 keyUpdatePairPasswordFragment$1) {
        this.owner = keyUpdatePairPasswordFragment$1;
    }

    /**
     * Returns a new runnable on every call, each holding its owner.
     */
    public static Runnable create(KeyUpdatePairPasswordFragment$1 keyUpdatePairPasswordFragment$1) {
        return new KeyUpdatePairPasswordRunnable(keyUpdatePairPasswordFragment$1);
    }

    @Override
    public void run() {
        this.owner.onPasswordUpdated();
    }
}
