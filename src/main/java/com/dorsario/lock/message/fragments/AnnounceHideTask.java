/*
 * Holds one AnnounceBoardFragment and calls its hideAnimated on every run. create is the only way
 * to build one, since the constructor is private.
 */
package com.dorsario.lock.message.fragments;

/**
 * Runnable form of hideAnimated, for APIs that take a Runnable. It runs on whatever thread
 * executes it.
 */
final class AnnounceHideTask implements Runnable {
    private final AnnounceBoardFragment announceBoard;

    private AnnounceHideTask(AnnounceBoardFragment announceBoard) {
        this.announceBoard = announceBoard;
    }

    public static Runnable create(AnnounceBoardFragment announceBoard) {
        return new AnnounceHideTask(announceBoard);
    }

    @Override
    public void run() {
        announceBoard.hideAnimated();
    }
}
