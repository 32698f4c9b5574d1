package com.dorsario.lock.message.fragments;

import rx.functions.Action1;

/**
 * This action class is for error {@link Throwable} object.
 */
final class AnnounceErrorAction implements Action1 {
    private final AnnounceBoardFragment.AnnounceListener listener;

    private AnnounceErrorAction(AnnounceBoardFragment.AnnounceListener listener) {
        this.listener = listener;
    }

    public static Action1 create(AnnounceBoardFragment.AnnounceListener listener) {
        return new AnnounceErrorAction(listener);
    }

    @Override
    public void call(Object o) {
        // Goes through the static showBannerError, so no loader instance is needed; the value must be
        // a Throwable.
        AnnounceBoardFragment.AnnounceLoader.showBannerError(listener, (Throwable) o);
    }
}
