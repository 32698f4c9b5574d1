/*
 * Pager that scrolls itself on a timer driven by a handler message that re-posts itself. It swaps
 * ViewPager's private scroller for a DurationScroller through reflection, so automatic and swipe
 * scrolls can use different duration factors. A touch-down pauses auto scrolling and the matching
 * up resumes it. At the first or last page, border mode 2 lets the parent take the drag, while
 * mode 1 jumps to the mirror page at the other end.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
    private Handler handler; 
    /**
     * Delay between automatic scrolls, in milliseconds.
     */
    private long interval = 3000; 
    /**
     * 0 scrolls backwards; any other value scrolls forwards.
     */
    private int direction = 1; 
    private boolean cycle = true; 
    private boolean stopScrollWhenTouch = true; 
    /**
     * 0 leaves edges alone, 1 jumps to the opposite end, 2 lets the parent intercept drags at an
     * edge.
     */
    private int slideBorderMode = 0; 
    private boolean borderAnimation = true; 
    private double autoScrollDurationFactor = 1;
    private double swipeScrollDurationFactor = 1;

    private boolean autoScrolling = false;
    /**
     * Records that a touch, not the caller, stopped auto scrolling, so the matching up resumes
     * only in that case.
     */
    private boolean stoppedByTouch = false;

    /**
     * Touch x positions compared in dispatchTouchEvent to tell which way the finger is dragging at
     * an edge.
     */
    private float currentX = 0;
    private float downX = 0;

    /**
     * Stays null when the reflective swap in initScroller fails.
     */
    private DurationScroller scroller = null;

    public AutoScrollViewPager(Context paramContext) {
        super(paramContext);
        init();
    }

    public AutoScrollViewPager(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init();
    }

    private void init() {
        handler = new ScrollHandler(this);
        initScroller();
    }   

    public void startAutoScroll() {
        autoScrolling = true;
        // Delay is interval + duration / autoFactor * swipeFactor, truncated to long, e.g. 3000 +
        // 600 / 2 * 1 = 3300.
        scheduleScroll((long)(interval+ scroller.getDuration() /autoScrollDurationFactor*swipeScrollDurationFactor));
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeMessages(0);
    } 

    public void setSwipeScrollDurationFactor(double scrollFactor){
        swipeScrollDurationFactor=scrollFactor;
    }

    public void setAutoScrollDurationFactor(double scrollFactor){
        autoScrollDurationFactor=scrollFactor;
    }

    private void scheduleScroll(long delayTimeInMills) {
        // Clears the pending message first so only one scroll is ever queued.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayTimeInMills);
    }

    private void initScroller() {
        try {
            // Reads ViewPager's private mScroller and static sInterpolator by name; if either
            // lookup fails, the stack trace is printed and the default scroller stays.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            scroller = new DurationScroller(getContext(), (Interpolator)interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    } 

    public void scrollToNext() {
        PagerAdapter localPagerAdapter = getAdapter();
        int currentItem = 0;
        int totalCount = 0;
        if (localPagerAdapter == null) {
            return;
        } else {
            totalCount = localPagerAdapter.getCount();
            // No adapter or at most one page means nothing to scroll to.
            if (totalCount <= 1) {
                return;
            } else {
                currentItem = getCurrentItem();
            }
        }

        int nextItem = (direction == 0) ? (currentItem - 1) : (currentItem + 1);
        // Wraps only when cycle is set, e.g. with 5 pages going forward from item 4, next is 5,
        // which equals the count, so the pager moves to 0 with borderAnimation; without cycle it
        // stays put.
        if (nextItem < 0) {
            if (cycle) {
                setCurrentItem(totalCount - 1, borderAnimation);
            }
        } else if (nextItem == totalCount) {
            if (cycle) {
                setCurrentItem(0, borderAnimation);
            }
        } else {
            setCurrentItem(nextItem, true);
        }
    } 

    private static class ScrollHandler extends Handler {
        private final WeakReference<AutoScrollViewPager> pagerRef;

        public ScrollHandler(AutoScrollViewPager view) {
            pagerRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    AutoScrollViewPager pager = pagerRef.get();
                    if (pager != null) {
                        // The auto factor applies only to this programmatic scroll; the swipe
                        // factor is restored afterwards so user swipes use their own duration.
                        pager.scroller.setScrollDurationFactor(pager.autoScrollDurationFactor);
                        pager.scrollToNext();
                        pager.scroller.setScrollDurationFactor(pager.swipeScrollDurationFactor);
                        // Re-posts itself, so the loop runs until stopAutoScroll removes the
                        // message or the pager is collected.
                        pager.scheduleScroll(pager.interval + pager.scroller.getDuration());
                    }
                    break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event); 
        if (stopScrollWhenTouch) { 
            // Only a down during auto scrolling pauses it and marks that the touch did so.
            if ((action == MotionEvent.ACTION_DOWN) && autoScrolling) { 
                stoppedByTouch = true;
                stopAutoScroll();
            } else if (event.getAction() == MotionEvent.ACTION_UP && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll();
            }
        } 
        
        if (slideBorderMode == 2 || slideBorderMode == 1) { 
            currentX = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = currentX;
            } 
            
            int currentItem = getCurrentItem();
            PagerAdapter pagerAdapter = getAdapter();
            int pageCount = pagerAdapter == null ? 0 : pagerAdapter.getCount();
            // At the first page with the finger moving right, or at the last page with it moving
            // left, e.g. page 0 with downX 100 and currentX 180.
            if ((currentItem == 0 && downX <= currentX) || (currentItem == pageCount - 1 && downX >= currentX)) { 
                if (slideBorderMode == 2) { 
                    // Mode 2 lets the parent intercept, so an enclosing scroller can take the
                    // drag.
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else { 
                    // Mode 1 jumps to the mirror page pageCount - currentItem - 1, so 0 of 5 goes
                    // to 4 and 4 goes to 0.
                    if (pageCount > 1)
                        setCurrentItem(pageCount - currentItem - 1, borderAnimation); 
                    getParent().requestDisallowInterceptTouchEvent(true);
                } 
                return super.dispatchTouchEvent(event);
            }
        } 
        
        // Elsewhere the parent is kept from intercepting, so horizontal drags stay with the pager.
        getParent().requestDisallowInterceptTouchEvent(true); 
        return super.dispatchTouchEvent(event);
    } 

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getDirection() {
        // Normalizes any non-zero direction to 1.
        return (direction == 0) ? 0 : 1;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setBorderAnimation(boolean isBorderAnimation) {
        this.borderAnimation = isBorderAnimation;
    }
}
