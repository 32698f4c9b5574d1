package com.dorsario.lock.key;

/**
 * Runnable that reports a finished password update back to its owner.
 */
final class KeyUpdatePasswordRunnable implements Runnable {
    private final KeyUpdatePasswordFragment$1 owner;

    private KeyUpdatePasswordRunnable(KeyUpdatePasswordFragment$1 keyUpdatePasswordFragment$1) {
        this.owner = keyUpdatePasswordFragment$1;
    }

    /**
     * Returns a new instance on every call, each holding its owner.
     */
    public static Runnable create(KeyUpdatePasswordFragment$1 keyUpdatePasswordFragment$1) {
        return new KeyUpdatePasswordRunnable(keyUpdatePasswordFragment$1);
    }

    @Override
    public void run() {
        this.owner.onPasswordUpdated();
    }
}
