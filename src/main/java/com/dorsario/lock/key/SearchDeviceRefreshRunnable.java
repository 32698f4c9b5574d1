package com.dorsario.lock.key;

/**
 * Runnable that asks the search fragment to refresh.
 */
final class SearchDeviceRefreshRunnable implements Runnable {
    private final SearchDeviceFragment fragment;

    private SearchDeviceRefreshRunnable(SearchDeviceFragment searchDeviceFragment) {
        this.fragment = searchDeviceFragment;
    }

    /**
     * Builds a new runnable on every call.
     */
    public static Runnable create(SearchDeviceFragment searchDeviceFragment) {
        return new SearchDeviceRefreshRunnable(searchDeviceFragment);
    }

    @Override
    public void run() {
        this.fragment.scaleSweepLayout();
    }
}
