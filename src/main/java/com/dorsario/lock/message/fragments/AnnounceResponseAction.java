package com.dorsario.lock.message.fragments;

final class AnnounceResponseAction implements rx.a_2.a_3 {
    private final AnnounceBoardFragment announceBoard;

    private AnnounceResponseAction(AnnounceBoardFragment announceBoard) {
        this.announceBoard = announceBoard;
    }

    public static rx.a_2.a_3 create(AnnounceBoardFragment announceBoard) {
        return new AnnounceResponseAction(announceBoard);
    }

    @Override
    public void call(Object o) {
        // The emitted value is cast to rx.g before it is handed to the board.
        announceBoard.loadAnnouncements((rx.g) o);
    }
}
