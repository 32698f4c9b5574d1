package com.dorsario.lock.key;

/**
 * Runnable that passes the index fixed at creation to onResetError on the held
 * KeyControlFragment$2.
 */
final class IndexedTask implements Runnable {
    private final KeyControlFragment$2 owner;
    private final int index;

    private IndexedTask(KeyControlFragment$2 owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public static Runnable create(KeyControlFragment$2 owner, int index) {
        return new IndexedTask(owner, index);
    }

    @Override
    public void run() {
        owner.onResetError(index);
    }
}
