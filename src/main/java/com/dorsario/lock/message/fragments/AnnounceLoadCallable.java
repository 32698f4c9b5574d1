package com.dorsario.lock.message.fragments;

import com.dorsario.baselib.task.TaskCallable;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Defers loader.loadGifDrawable(item) until the task runs. Exceptions from the loader propagate from
 * call().
 */
final class AnnounceLoadCallable implements TaskCallable {
    private final AnnounceBoardFragment.AnnounceLoader loader;
    /**
     * Kept as Object and passed through unchanged, so its type is checked only inside loadGifDrawable.
     */
    private final Object item;

    private AnnounceLoadCallable(AnnounceBoardFragment.AnnounceLoader loader, Object item) {
        this.loader = loader;
        this.item = item;
    }

    public static TaskCallable create(AnnounceBoardFragment.AnnounceLoader loader, Object item) {
        return new AnnounceLoadCallable(loader, item);
    }

    @Override
    public Object call() throws InterruptedException, ExecutionException, IOException {
        return loader.loadGifDrawable(item);
    }
}
