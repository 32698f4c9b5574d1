package com.dorsario.lock.message.fragments;

/**
 * Runnable form of finisher.complete(), for use as a completion callback.
 */
final class AnnounceCompleteTask implements Runnable {
    private final AnnounceBoardFragment.AnnounceFinisher finisher;

    private AnnounceCompleteTask(AnnounceBoardFragment.AnnounceFinisher finisher) {
        this.finisher = finisher;
    }

    public static Runnable create(AnnounceBoardFragment.AnnounceFinisher finisher) {
        return new AnnounceCompleteTask(finisher);
    }

    @Override
    public void run() {
        finisher.enablePlayButton();
    }
}
