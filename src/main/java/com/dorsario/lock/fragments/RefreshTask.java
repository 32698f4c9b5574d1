/*
 * Wraps a pull-to-refresh list fragment in a Runnable whose run calls that fragment's
 * refreshOnEnter, so the refresh can be posted or deferred as a task.
 */
package com.dorsario.lock.fragments;

final class RefreshTask implements Runnable {
    private final PullToRefreshBaseListFragment fragment;

    private RefreshTask(PullToRefreshBaseListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static factory; the constructor is private, so a task is only obtained here, and it keeps
     * the given fragment for its whole life.
     */
    public static Runnable create(PullToRefreshBaseListFragment fragment) {
        return new RefreshTask(fragment);
    }

    @Override // java.lang.Runnable
    public void run() {
        this.fragment.refreshOnEnter();
    }
}
