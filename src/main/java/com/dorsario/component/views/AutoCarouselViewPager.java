/*
 * Pager that advances one page per interval through a handler message that re-posts itself. The
 * handler holds the pager only weakly, so the loop ends once the pager is collected. A press
 * clears carouselEnabled, which pauses advancing while the timer keeps ticking, and releasing
 * resumes it. canCarouse is a separate switch that callers control.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;

public class AutoCarouselViewPager extends FixedViewPager {
    private CarouselHandler handler;

    private boolean canCarouse = true;
    private boolean carouselEnabled = true;

    /**
     * Long.MAX_VALUE until start supplies a real period.
     */
    private long interval = Long.MAX_VALUE;

    public AutoCarouselViewPager(Context context) {
        this(context, null);
    }

    public AutoCarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler(context);
    }

    private void initHandler(Context context) {
        handler = new CarouselHandler(this);
    }

    /**
     * Drops any pending tick before scheduling one, so only one tick is queued; returns whether
     * advancing is currently allowed, which is false while pressed.
     */
    public boolean start(long timeSpan) {
        interval = timeSpan;
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, interval);

        return carouselEnabled;
    }

    @Override
    protected void onPressStart() {
        super.onPressStart();
        carouselEnabled = false;
    }

    @Override
    protected void onPressEnd() {
        super.onPressEnd();
        carouselEnabled = true;
    }

    public void setCanCarouse(boolean canCarouse) {
        this.canCarouse = canCarouse;
    }

    private static final class CarouselHandler extends Handler {
        private final WeakReference<AutoCarouselViewPager> pagerRef;

        public CarouselHandler(AutoCarouselViewPager view) {
            // The weak reference keeps the message loop from holding the pager alive;
            // handleMessage stops re-posting once it is cleared.
            pagerRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AutoCarouselViewPager pager = pagerRef.get();
            if (pager != null) {
                // Advances only when not pressed and not turned off, but the next tick below is
                // scheduled either way, so the loop keeps running.
                if (pager.carouselEnabled && pager.canCarouse)
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);

                sendEmptyMessageDelayed(0, pager.interval);
            }
        }
    }
}
