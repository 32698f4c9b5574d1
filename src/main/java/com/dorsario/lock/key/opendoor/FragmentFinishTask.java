/*
 * Wraps finishActivity so it can be posted to a Handler. The fragment stays referenced until the
 * task runs or is removed from the queue.
 */
package com.dorsario.lock.key.opendoor;

/**
 * Runnable that finishes the fragment's activity when run, for posting after a delay.
 */
final class FragmentFinishTask implements Runnable {
    private final OpenDoorFragment fragment;

    private FragmentFinishTask(OpenDoorFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(OpenDoorFragment fragment) {
        return new FragmentFinishTask(fragment);
    }

    @Override public void run() {
        fragment.finishActivity();
    }
}
