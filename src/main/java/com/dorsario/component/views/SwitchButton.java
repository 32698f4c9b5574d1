/*
 * Keeps the thumb position as a fraction, progress, and derives everything drawn from it: the
 * track color is blended from the off color to the on color, and the thumb slides from left to
 * right. setChecked starts a timed slide from wherever the thumb is. onDraw advances the slide by
 * elapsed time and asks for another frame until it ends. setCheckedImmediately skips the slide.
 * The default size is 51 by 31 dp plus padding.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A tap toggles it; the thumb
 * slides over 150 ms unless the state is set with setCheckedImmediately.
 */
public class SwitchButton extends CompoundButton {
    private static final long ANIMATION_DURATION = 150;
    private static final int ON_COLOR = 0xff4cd964;
    private static final int OFF_COLOR = 0xffe5e5e5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * Thumb position from 0 (off, left) to 1 (on, right).
     */
    private float progress;
    /**
     * Start time of the running slide in milliseconds; -1 means no slide is running.
     */
    private long animationStart = -1;
    /**
     * Progress when the slide began, so toggling mid-slide turns back from the thumb's current
     * spot instead of jumping to an end.
     */
    private float animationFrom;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackgroundDrawable(null);
        progress = isChecked() ? 1f : 0f;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change starts a slide; setting the same state triggers no redraw here.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed) {
            animationFrom = progress;
            animationStart = System.currentTimeMillis();
            invalidate();
        }
    }

    /**
     * Sets the state with the thumb placed at once, without the slide.
     */
    public void setCheckedImmediately(boolean checked) {
        super.setChecked(checked);
        // Clearing the start time stops any slide in progress.
        animationStart = -1;
        progress = checked ? 1f : 0f;
        invalidate();
    }

    public void toggleImmediately() {
        setCheckedImmediately(!isChecked());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default within what the parent allows, or takes an exact size the
        // parent gives.
        int width = resolveSize((int) (51 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (31 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float target = isChecked() ? 1f : 0f;
        if (animationStart >= 0) {
            // Example: on a slide from 0 toward on, 75 ms in, the fraction is 0.5 and so is
            // progress. From 150 ms on, the fraction stays 1 and the slide ends.
            float fraction = Math.min(1f, (System.currentTimeMillis() - animationStart) / (float) ANIMATION_DURATION);
            progress = animationFrom + (target - animationFrom) * fraction;
            if (fraction >= 1f) {
                animationStart = -1;
            } else {
                postInvalidateOnAnimation();
            }
        } else {
            progress = target;
        }

        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = track.height() / 2f;
        paint.setColor(blend(OFF_COLOR, ON_COLOR, progress));
        // Disabled switches are drawn at half alpha; calling setAlpha after setColor replaces the
        // blended color's alpha.
        paint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawRoundRect(track, radius, radius, paint);

        // The thumb is 10% smaller than the track's half-height, which leaves a thin rim of track
        // color around it.
        float inset = radius * 0.1f;
        // The thumb center runs from left + radius to right - radius. For a track 102 wide and 62
        // high, radius 31 and progress 0.5 give 31 + 40 × 0.5 = 51 from the track's left.
        float cx = track.left + radius + (track.width() - 2 * radius) * progress;
        paint.setColor(0xffffffff);
        paint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawCircle(cx, track.centerY(), radius - inset, paint);
    }

    /**
     * Interpolates each 8-bit channel separately; the unsigned shift and the mask keep alpha in
     * 0..255 despite the sign bit.
     */
    private static int blend(int from, int to, float fraction) {
        int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * fraction);
        int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * fraction);
        int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * fraction);
        int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
