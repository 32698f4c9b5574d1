/*
 * Sets the shared digit typeface from TypefaceHelper on a TextView; a null view is skipped, so a
 * findViewById result can be passed directly.
 */
package com.dorsario.lock.bracelet.util;

import android.content.Context;
import android.widget.TextView;

import com.dorsario.lock.bracelet.view.TypefaceHelper;

/**
 * Gives the wristband figures their digit font.
 */
public final class ViewStyler {

    private ViewStyler() {
    }

    public static void applyFont(Context context, TextView textView) {
        if (textView != null) {
            textView.setTypeface(TypefaceHelper.getTypeface(context));
        }
    }
}
