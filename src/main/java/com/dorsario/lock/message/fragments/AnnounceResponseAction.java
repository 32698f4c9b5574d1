package com.dorsario.lock.message.fragments;

final class AnnounceResponseAction implements rx.Observable.OnSubscribe {
    private final AnnounceBoardFragment announceBoard;

    private AnnounceResponseAction(AnnounceBoardFragment announceBoard) {
        this.announceBoard = announceBoard;
    }

    public static rx.Observable.OnSubscribe create(AnnounceBoardFragment announceBoard) {
        return new AnnounceResponseAction(announceBoard);
    }

    @Override
    public void call(Object o) {
        // The emitted value is cast to rx.Subscriber before it is handed to the board.
        announceBoard.markMessagesRead((rx.Subscriber) o);
    }
}
