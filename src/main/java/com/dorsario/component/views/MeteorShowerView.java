/*
 * Places forty stars once, at random spots stored as fractions of the view size. onDraw gives each
 * star an alpha from a sine of the time since flicker was last switched. While flicker is on,
 * onDraw also schedules the next frame, which keeps the animation running until setFlicker(false).
 */
package com.dorsario.component.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * A night sky of small stars. While flicker is on, each star's brightness rises and falls on its
 * own phase, redrawn every frame; with flicker off the stars stay still.
 */
public class MeteorShowerView extends View {
    private static final int STAR_COUNT = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * xs and ys are fractions from 0 to 1 of the width and height, so the stars keep their
     * relative places when the view is resized.
     */
    private final float[] xs = new float[STAR_COUNT];
    private final float[] ys = new float[STAR_COUNT];
    private final float[] radii = new float[STAR_COUNT];
    private final float[] phases = new float[STAR_COUNT];
    private final Random random = new Random();
    private boolean flicker;
    private long flickerStart;

    public MeteorShowerView(Context context) {
        this(context, null);
    }

    public MeteorShowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < STAR_COUNT; i++) {
            xs[i] = random.nextFloat();
            ys[i] = random.nextFloat();
            // Radius between 0.5 and 1.5 dp, converted to pixels.
            radii[i] = (0.5f + random.nextFloat()) * density;
            phases[i] = random.nextFloat() * (float) (2 * Math.PI);
        }
    }

    public void setFlicker(boolean flicker) {
        if (this.flicker != flicker) {
            this.flicker = flicker;
            // Restarts the time base, so each star's sine starts again from its own phase.
            flickerStart = System.currentTimeMillis();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float t = (System.currentTimeMillis() - flickerStart) / 1000f;
        for (int i = 0; i < STAR_COUNT; i++) {
            // A flickering alpha swings between 0.1 and 1.0, with a period of about 2.5 seconds
            // (2π / 2.5). Still stars use 0.8, which is alpha 204.
            float alpha = flicker ? 0.55f + 0.45f * (float) Math.sin(t * 2.5f + phases[i]) : 0.8f;
            paint.setAlpha((int) (255 * alpha));
            canvas.drawCircle(xs[i] * getWidth(), ys[i] * getHeight(), radii[i], paint);
        }
        if (flicker) {
            postInvalidateOnAnimation();
        }
    }
}
