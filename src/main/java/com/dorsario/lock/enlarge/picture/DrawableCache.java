/*
 * A process-wide singleton, created lazily by its holder class, that maps a url string to a
 * Drawable. A WeakHashMap backs it, so an entry is dropped once nothing else holds its key string.
 */
package com.dorsario.lock.enlarge.picture;

import android.graphics.drawable.Drawable;

import java.util.WeakHashMap;

public class DrawableCache {

    private final WeakHashMap<String, Drawable> drawables = new WeakHashMap<>();
    private DrawableCache() {

    }

    public static DrawableCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Drawable getDrawable(String url) {
        // Returns null when no drawable is stored for the url.
        return drawables.get(url);
    }
    public void clear(){
        drawables.clear();
    }

    private static final class SingletonHolder {
        private static final DrawableCache INSTANCE = new DrawableCache();
    }

}
