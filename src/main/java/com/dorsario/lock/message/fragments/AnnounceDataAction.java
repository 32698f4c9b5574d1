/*
 * Adapts an RxJava Action1 callback so each emitted value goes to the board fragment's
 * onMessageEvent as an AnnounceMessage.
 */
package com.dorsario.lock.message.fragments;

import com.dorsario.lock.message.event.AnnounceMessage;

import rx.functions.Action1;

/**
 * This class is used for handle announce data for AnnounceBoardFragment
 */
final class AnnounceDataAction implements Action1 {
    private final AnnounceBoardFragment announceBoard;

    private AnnounceDataAction(AnnounceBoardFragment announceBoard) {
        this.announceBoard = announceBoard;
    }

    public static Action1 create(AnnounceBoardFragment announceBoard) {
        return new AnnounceDataAction(announceBoard);
    }

    @Override
    public void call(Object o) {
        // The unchecked cast throws ClassCastException when the emitted value is not an
        // AnnounceMessage.
        announceBoard.onMessageEvent((AnnounceMessage)o);
    }
}
