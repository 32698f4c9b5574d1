package com.dorsario.lock.key;

/**
 * Runnable that asks its owner to show the error given by the captured index.
 */
final class KeyUpdatePairPasswordIndexTask implements Runnable {
    private final KeyUpdatePairPasswordFragment$1 owner;
    private final int index;

    private KeyUpdatePairPasswordIndexTask(KeyUpdatePairPasswordFragment$1 keyUpdatePairPasswordFragment$1, int i) {
        this.owner = keyUpdatePairPasswordFragment$1;
        this.index = i;
    }

    public static Runnable create(KeyUpdatePairPasswordFragment$1 keyUpdatePairPasswordFragment$1, int i) {
        return new KeyUpdatePairPasswordIndexTask(keyUpdatePairPasswordFragment$1, i);
    }

    /**
     * The index is stored as given and is not checked here.
     */
    @Override
    public void run() {
        this.owner.showError(this.index);
    }
}
