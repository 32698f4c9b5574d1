package com.dorsario.lock.key;


/**
 * Runnable that stores a position when it is created and applies it to the fragment when it runs.
 */
final class NearbyPairPositionAction implements Runnable {
    private final KeyNearbyPairFragment fragment;

    private final int position;

    private NearbyPairPositionAction(final KeyNearbyPairFragment fragment, final int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public static Runnable create(final KeyNearbyPairFragment fragment, final int position) {
        return new NearbyPairPositionAction(fragment, position);
    }

    @Override
    public void run() {
        fragment.updatePosition(position);
    }
}
