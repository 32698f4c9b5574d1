package com.dorsario.lock.key;

/**
 * Runnable that asks its owner to show the error given by the stored index.
 */
final class KeyUpdatePasswordIndexTask implements Runnable {
    private final KeyUpdatePasswordFragment$1 owner;
    private final int index;

    private KeyUpdatePasswordIndexTask(KeyUpdatePasswordFragment$1 keyUpdatePasswordFragment$1, int i) {
        this.owner = keyUpdatePasswordFragment$1;
        this.index = i;
    }

    public static Runnable create(KeyUpdatePasswordFragment$1 keyUpdatePasswordFragment$1, int i) {
        return new KeyUpdatePasswordIndexTask(keyUpdatePasswordFragment$1, i);
    }

    /**
     * The index is forwarded unchanged and is not range-checked here.
     */
    @Override
    public void run() {
        this.owner.showError(this.index);
    }
}
