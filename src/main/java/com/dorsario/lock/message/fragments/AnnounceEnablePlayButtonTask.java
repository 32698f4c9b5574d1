/*
 * Wraps one AnnounceFinisher so its enablePlayButton can be handed over as a Runnable. The
 * finisher is fixed when create is called, and every run calls it again.
 */
package com.dorsario.lock.message.fragments;

/**
 * Runnable form of finisher.enablePlayButton(), for use as a completion callback.
 */
final class AnnounceEnablePlayButtonTask implements Runnable {
    private final AnnounceBoardFragment.AnnounceFinisher finisher;

    private AnnounceEnablePlayButtonTask(AnnounceBoardFragment.AnnounceFinisher finisher) {
        this.finisher = finisher;
    }

    public static Runnable create(AnnounceBoardFragment.AnnounceFinisher finisher) {
        return new AnnounceEnablePlayButtonTask(finisher);
    }

    @Override
    public void run() {
        finisher.enablePlayButton();
    }
}
