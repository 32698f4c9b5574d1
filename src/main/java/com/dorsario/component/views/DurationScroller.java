/*
 * Stretches or shortens every scroll by a factor. Each five-argument startScroll call has its
 * duration multiplied before reaching Scroller, and factor 1 keeps the default.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scroll durations are multiplied by a factor, so a pager can page slower or
 * faster than its default.
 */
public class DurationScroller extends Scroller {
    private double scrollFactor = 1;

    public DurationScroller(Context context) {
        super(context);
    }

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The cast truncates; for example, 250 ms with factor 2.5 gives 625, and with 0.5 gives
        // 125.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
