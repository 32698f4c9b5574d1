package com.dorsario.lock.key;

/**
 * Runnable that calls onResetSuccess on the held KeyControlFragment$2.
 */
final class DelayedTask implements Runnable {
    private final KeyControlFragment$2 owner;

    private DelayedTask(KeyControlFragment$2 owner) {
        this.owner = owner;
    }

    public static Runnable create(KeyControlFragment$2 owner) {
        return new DelayedTask(owner);
    }

    @Override
    public void run() {
        owner.onResetSuccess();
    }
}
