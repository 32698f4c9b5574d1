package com.dorsario.lock.message.fragments;

/**
 * Runnable form of refreshAnnouncements, for APIs that take a Runnable. It runs on whatever thread
 * executes it.
 */
final class AnnounceRefreshTask implements Runnable {
    private final AnnounceBoardFragment announceBoard;

    private AnnounceRefreshTask(AnnounceBoardFragment announceBoard) {
        this.announceBoard = announceBoard;
    }

    public static Runnable create(AnnounceBoardFragment announceBoard) {
        return new AnnounceRefreshTask(announceBoard);
    }

    @Override
    public void run() {
        announceBoard.hideAnimated();
    }
}
