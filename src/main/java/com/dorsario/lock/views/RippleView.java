/*
 * Draws fading white rings around the first child of this RelativeLayout and animates them
 * outward. Each onDraw posts this Runnable 80 ms later, and run() advances the ring offset by 5
 * and invalidates. That draws and posts again, so the loop lasts as long as the view keeps
 * drawing.
 */
package com.dorsario.lock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout implements Runnable {


    private int maxRadius = 400;
    private int ringStep = 80;
    private Paint paint;
    private int count = 0;

    public RippleView(Context context) {
        this(context, null, 0);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);

        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);

        paint.setStrokeWidth(2);
        // A layout skips onDraw unless told that it draws.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At least one child is required; its size and position set the ring centre and the
        // innermost radius.
        View child = getChildAt(0);
        int width = child.getWidth();
        int height = child.getHeight();
        if ((0 == width) || (0 == height)) {
            return;
        }
        float cx = child.getX() + width / 2;
        float cy = child.getY() + height / 2;

        int innerR = width / 2;
        int outterR = height / 2;

        int layerId = canvas.save();
        for (int r = count; r <= maxRadius; r += ringStep) {
            // Alpha falls linearly with distance: with maxRadius 400, an offset of 0 gives 255,
            // 200 gives 127 and 400 gives 0.
            paint.setAlpha(255 * (maxRadius - r) / maxRadius);
            canvas.drawCircle(cx, cy, innerR + r, paint);
        }
        canvas.restoreToCount(layerId);

        postDelayed(this, 80);

    }

    @Override
    public void run() {
        removeCallbacks(this);
        count = count + 5;
        // The offset cycles 0, 5, …, 75 and wraps at ringStep, where a ring at 80 takes the place
        // of the one at 0, so the motion has no visible jump.
        count %= ringStep ;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
