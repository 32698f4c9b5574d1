package com.dorsario.lock.message.fragments;

import rx.functions.Action1;

/**
 * This action class is for {@link pl.droidsonroids.gif.GifDrawable} object.
 */
final class AnnounceGifAction implements Action1 {
    /**
     * The loader handles the result, and the listener is passed along so the loader knows whom to
     * notify.
     */
    private final AnnounceBoardFragment.AnnounceLoader loader;
    private final AnnounceBoardFragment.AnnounceListener listener;

    private AnnounceGifAction(AnnounceBoardFragment.AnnounceLoader loader, AnnounceBoardFragment.AnnounceListener listener) {
        this.loader = loader;
        this.listener = listener;
    }

    public static Action1 create(AnnounceBoardFragment.AnnounceLoader loader,
                           AnnounceBoardFragment.AnnounceListener listener) {
        return new AnnounceGifAction(loader, listener);
    }

    @Override
    public void call(Object o) {
        // The cast fails with ClassCastException if the value is not a pl.droidsonroids.gif.GifDrawable.
        loader.showGifBanner(listener, (pl.droidsonroids.gif.GifDrawable) o);
    }
}
