/*
 * Caches one Typeface in a static field. The first call loads it under the class lock, so
 * concurrent callers all get the same instance.
 */
package com.dorsario.lock.bracelet.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

/**
 * The digit font of the wristband screens (assets/fonts/DIN.ttf), loaded once. Without the font
 * file the default typeface is used.
 */
public final class TypefaceHelper {

    private static final String FONT_PATH = "fonts/DIN.ttf";
    private static Typeface typeface;

    private TypefaceHelper() {
    }

    public static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                // Assets are read through the application context, so it does not matter which
                // caller's context arrives first.
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                Log.w("TypefaceHelper", "no " + FONT_PATH + ", using the default typeface");
                // The fallback is cached as well, so a missing font is looked up only once per
                // process.
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }
}
