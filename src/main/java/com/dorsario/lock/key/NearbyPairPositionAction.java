package com.dorsario.lock.key;


/**
 * Runnable that stores an error code when it is created and shows it on the fragment when it runs.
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
        fragment.showPairError(position);
    }
}
