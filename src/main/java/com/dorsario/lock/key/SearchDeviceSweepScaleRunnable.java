/*
 * Lets scaleSweepLayout on a SearchDeviceFragment run later through any Runnable consumer; the
 * runnable holds the fragment strongly until it is dropped.
 */
package com.dorsario.lock.key;

/**
 * Runnable that asks the search fragment to scale its sweep to the radar (scaleSweepLayout).
 */
final class SearchDeviceSweepScaleRunnable implements Runnable {
    private final SearchDeviceFragment fragment;

    private SearchDeviceSweepScaleRunnable(SearchDeviceFragment searchDeviceFragment) {
        this.fragment = searchDeviceFragment;
    }

    /**
     * Builds a new runnable on every call.
     */
    public static Runnable create(SearchDeviceFragment searchDeviceFragment) {
        return new SearchDeviceSweepScaleRunnable(searchDeviceFragment);
    }

    @Override
    public void run() {
        // Runs on whichever thread executes the runnable.
        this.fragment.scaleSweepLayout();
    }
}
