package com.dorsario.component.helper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded-rectangle drawables built in code, and colour helpers for them.
 */
public class DrawableUtils {

    /**
     * A rounded rectangle filled with fillColor, with a stroke of strokeWidth px in strokeColor
     * (none when strokeWidth is 0) and corners of radius px.
     */
    public static GradientDrawable createShapeDrawable(int fillColor, int strokeWidth, int strokeColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /**
     * A button background: fill colour, stroke colour and width, corner radius.
     */
    public static GradientDrawable createButtonDrawable(int fillColor, int strokeColor, int strokeWidth, int radius) {
        return createShapeDrawable(fillColor, strokeWidth, strokeColor, radius);
    }

    /**
     * A rounded rectangle: fill colour, stroke colour, stroke width and corner radius, all in px.
     */
    public static GradientDrawable createDrawable(int fillColor, int strokeColor, int strokeWidth, int radius) {
        return createShapeDrawable(fillColor, strokeWidth, strokeColor, radius);
    }

    /**
     * The colour with its alpha multiplied by factor (0..1).
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The colour with its brightness multiplied by factor (0..1); alpha is kept.
     */
    public static int darkenColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= factor;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
