package com.dorsario.lock.pass;

/**
 * The two indices are fixed when the runnable is created, so a delayed onCardIndexChanged uses the positions
 * from that moment even if the list has changed.
 */
final class MultiKeyShowRunnable implements Runnable {

    private final MultiKeyPassFragment fragment;

    private final int firstIndex;

    private final int secondIndex;

    private MultiKeyShowRunnable(MultiKeyPassFragment fragment, int firstIndex, int secondIndex) {
        this.fragment = fragment;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    public static Runnable create(MultiKeyPassFragment fragment, int firstIndex, int secondIndex) {
        return new MultiKeyShowRunnable(fragment, firstIndex, secondIndex);
    }

    @Override
    public void run() {
        fragment.onCardIndexChanged(firstIndex, secondIndex);
    }
}
