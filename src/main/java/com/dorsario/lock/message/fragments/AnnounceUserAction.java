/*
 * Forwards each value emitted to this RxJava Action1 to the board fragment's onUserEvent, cast to
 * UserInfo.
 */
package com.dorsario.lock.message.fragments;

import com.dorsario.lock.user.UserInfo;

import rx.functions.Action1;

/**
 * This action passes UserInfo data to AnnounceBoardFragment
 */
final class AnnounceUserAction implements Action1 {
    private final AnnounceBoardFragment announceBoard;

    private AnnounceUserAction(AnnounceBoardFragment announceBoard) {
        this.announceBoard = announceBoard;
    }

    public static Action1 create(AnnounceBoardFragment announceBoard) {
        return new AnnounceUserAction(announceBoard);
    }

    @Override
    public void call(Object o) {
        // A value of any other type makes this cast throw ClassCastException.
        announceBoard.onUserEvent((UserInfo) o);
    }
}
