/*
 * Provides a swipe-to-reveal row. The child at index 0 is the content and sets the layout's width;
 * the other children are menu items laid out beside it, outside the layout's bounds to the right
 * or the left, and the layout shifts its own scrollX to reveal them. dispatchTouchEvent tracks
 * movement and velocity and clamps scrolling while dragging. On release it opens or closes the
 * menu from the fling speed, or from whether the drag passed 40% of the menu width.
 * onInterceptTouchEvent keeps drags, and taps on the shifted content, away from the children. A
 * static field records the open layout, so touching another layout closes it first, and a static
 * flag refuses a new touch-down while another gesture is running. openMenu and closeMenu animate
 * scrollX over 300 ms after cancelling any running animation.
 */
package com.dorsario.lock.bracelet.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.dorsario.lock.nfclibrary.ResourceIds;

public class SwipeMenuLayout extends ViewGroup {
    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private int touchSlop;

    /**
     * Upper bound passed to computeCurrentVelocity when the fling speed is measured.
     */
    private int maxFlingVelocity;
    /**
     * When true, a touch that closes another layout's open menu cannot swipe this layout in the
     * same gesture.
     */
    private boolean allowOtherTouch;

    private int mHeight;
    private boolean swipeEnable;
    /**
     * Reset on each touch-down; while true, moves are ignored and onInterceptTouchEvent takes
     * every event.
     */
    private boolean swipeBlocked;
    /**
     * Sum of the measured widths of the visible children after the first; this is the full scroll
     * distance.
     */
    private int menuWidth;
    /**
     * 40% of menuWidth; a menu 140 px wide opens on release once the drag passes 56 px.
     */
    private int openThreshold;

    private int activePointerId;
    /**
     * Set on release when the finger ended more than touchSlop from where it went down;
     * onInterceptTouchEvent then consumes the up event.
     */
    private boolean isMoved;
    private PointF lastTouch = new PointF();
    /**
     * Cleared once a single move step exceeds touchSlop, so a drag that ends on the content does
     * not count as a tap that closes the menu.
     */
    private boolean mayClick = true;

    private VelocityTracker mVelocityTracker;

    /**
     * Updated only when an open or close animation finishes, not when it starts.
     */
    private boolean isOpen;
    private View contentView;

    private boolean menuOnRight;

    /**
     * Raw screen coordinates of the touch-down; slop checks measure from here, while lastTouch
     * follows the finger.
     */
    private PointF downPoint = new PointF();

    private ValueAnimator openAnimator;
    private ValueAnimator closeAnimator;

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    /**
     * 当前处于打开状态的layout
     */
    private static SwipeMenuLayout openedLayout;

    /**
     * Returns the layout whose menu is currently recorded as open, or null.
     */
    public static SwipeMenuLayout getViewCache() {
        return openedLayout;
    }

    /**
     * 是否正在触摸滑动
     */
    private static boolean swiping;

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        swipeEnable = true;
        allowOtherTouch = true;
        menuOnRight = true;
        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, ResourceIds.Styleables.SwipeMenuLayout, defStyleAttr, 0);
        int N = typedArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = typedArray.getIndex(i);
            // 属性下标：0 可滑动，1 允许其他触摸，2 菜单在右侧
            if (attr == 0) {
                // Each of the three flags defaults to true when its attribute is absent.
                swipeEnable = typedArray.getBoolean(attr, true);
            } else if (attr == 1) {
                allowOtherTouch = typedArray.getBoolean(attr,true);
            }else if (attr == 2) {
                menuOnRight = typedArray.getBoolean(attr,true);
            }
        }
        typedArray.recycle();
    }


    /**
     * Marks itself and every child clickable so that the whole gesture keeps arriving.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured width covers only the content and the padding, so the menu stays outside
        // the visible bounds. A 300 px content with menu items of 80 and 60 px gives menuWidth
        // 140.
        setClickable(true);
        menuWidth = 0;
        mHeight = 0;
        int childCount = getChildCount();
        int measuredWidth = 0;
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        boolean heightNotExact = heightMode != MeasureSpec.EXACTLY;
        boolean matchParentChildren = false;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setClickable(true);
            //没有隐藏的情况
            if (child.getVisibility() != View.GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                // Children need MarginLayoutParams, which generateLayoutParams supplies for
                // inflated children; any other params type throws ClassCastException.
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // measureHeight
                mHeight = Math.max(mHeight, child.getMeasuredHeight());
                if (heightNotExact && lp.height == LayoutParams.MATCH_PARENT) {
                    matchParentChildren = true;
                }
                //measureWidth
                if (i > 0) {
                    //第二个孩子开始开始累计宽度
                    menuWidth += child.getMeasuredWidth();
                } else {
                    //第一个宽度，作为measureWidth
                    measuredWidth = child.getMeasuredWidth();
                    contentView = child;
                }
            }
        }

        setMeasuredDimension(getPaddingLeft() + getPaddingRight() + measuredWidth,
                mHeight + getPaddingTop() + getPaddingBottom());
        openThreshold = menuWidth * 4 / 10;

        // When this layout's height was not exact, match_parent children can only take their final
        // height after it is known, so they are measured a second time.
        if (matchParentChildren) {
            measureMatchParentChildren(childCount, widthMeasureSpec);
        }

    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Remeasures match_parent children at this layout's exact height. lp.width is set to the
     * first-pass width for the call so the width does not change, and is restored afterwards.
     */
    private void measureMatchParentChildren(int childCount, int widthMeasureSpec) {
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (lp.height == LayoutParams.MATCH_PARENT) {
                int oldWidth = lp.width;
                lp.width = child.getMeasuredWidth();
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                lp.width = oldWidth;
            }
        }
    }


    /**
     * The content sits at the left padding. Menu children continue rightward past the content when
     * menuOnRight is set; otherwise they stack leftward from the left padding into negative x,
     * where a negative scrollX reveals them.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int r, int b) {
        int childCount = getChildCount();
        int menuRight = getPaddingLeft();
        int contentLeft = getPaddingLeft();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                child.layout(contentLeft, getPaddingTop(), contentLeft + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());

                contentLeft += child.getMeasuredWidth();
            }else {
                if (menuOnRight){
                    //menu view from left to right to layout
                    child.layout(contentLeft, getPaddingTop(), contentLeft + child.getMeasuredWidth(),
                            getPaddingTop() + child.getMeasuredHeight());
                    contentLeft += child.getMeasuredWidth();
                }else {
                    //menu view from right to left to layout
                    child.layout(menuRight - child.getMeasuredWidth(), getPaddingTop(), menuRight,
                            getPaddingTop() + child.getMeasuredHeight());
                    menuRight -= child.getMeasuredWidth();
                }
            }
        }

    }

    /**
     * The swipe logic lives here rather than in onTouchEvent, so it runs even when a child
     * consumes the events.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (swipeEnable) {
            trackVelocity(event);
            final VelocityTracker vt = mVelocityTracker;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isMoved = false;
                    mayClick = true;
                    swipeBlocked = false;
                    if (swiping) {
                        return handled;
                    }
                    swiping = true;
                    lastTouch.set(event.getRawX(), event.getRawY());
                    downPoint.set(event.getRawX(), event.getRawY());

                    // Any open layout makes this one ask the parent not to intercept the gesture,
                    // whether the open layout is this one or another.
                    if (openedLayout != null) {
                        if (openedLayout != this) {
                            //与上一个打开的menu不是同一个layout
                            openedLayout.closeMenu();
                            //阻塞此次滑动，用来关闭打开的
                            swipeBlocked = allowOtherTouch;
                        }
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    activePointerId = event.getPointerId(0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (Math.abs(event.getRawX() - downPoint.x) > touchSlop) {
                        isMoved = true;
                    }
                    //判断是打开还是关闭
                    if (!swipeBlocked) {
                        // Velocity is in px per second and capped at maxFlingVelocity. A fling
                        // faster than 1000 px/s decides the result by direction; for example,
                        // -1500 with the menu on the right opens it. Slower releases compare the
                        // distance scrolled with openThreshold.
                        vt.computeCurrentVelocity(1000, maxFlingVelocity);
                        float velocityX = vt.getXVelocity(activePointerId);
                        //判断灵敏度
                        if (Math.abs(velocityX) > 1000) {
                            if (velocityX < -1000) {
                                //往左边滑动了
                                if (menuOnRight){
                                    openMenu();
                                }else {
                                    closeMenu();
                                }
                            } else {
                                if (menuOnRight){
                                    closeMenu();
                                }else {
                                    openMenu();
                                }
                            }
                        } else {
                            if (Math.abs(getScrollX()) > openThreshold) {
                                openMenu();
                            } else {
                                closeMenu();
                            }
                        }
                    }
                    // The tracker is released at the end of every gesture and obtained again on
                    // the next event.
                    releaseVelocityTracker();
                    swiping = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (swipeBlocked) {
                        break;
                    }
                    // dx is positive when the finger moves left; scrollBy with a positive value
                    // shifts the content left, revealing a right-hand menu.
                    float dx = lastTouch.x - event.getRawX();
                    if (Math.abs(dx) > 10 || Math.abs(getScrollX()) > 10) {
                        //thresh hold of scroll
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (Math.abs(dx) > touchSlop) {
                        mayClick = false;
                    }
                    // The scroll is clamped to between 0 and menuWidth, or between -menuWidth and
                    // 0, right after each step.
                    scrollBy((int) dx, 0);

                    if (menuOnRight){
                        //如果已经拉出来了，就不能再拉了
                        if (getScrollX() < 0) {
                            scrollTo(0, 0);
                        }
                        //如果已经拉到尽头，也不能再拉了
                        if (getScrollX() > menuWidth) {
                            scrollTo(menuWidth, 0);
                        }
                    }else {
                        //如果已经拉出来了，就不能再拉了
                        if (getScrollX() < -menuWidth) {
                            scrollTo(-menuWidth, 0);
                        }
                        //如果已经拉到尽头，也不能再拉了
                        if (getScrollX() > 0) {
                            scrollTo(0, 0);
                        }

                    }
                    // Updating lastTouch makes each dx cover only the distance since the previous
                    // move.
                    lastTouch.set(event.getRawX(), event.getRawY());
                    break;
            }
        }
        handled = super.dispatchTouchEvent(event);
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeEnable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Checks whether the menu is scrolled open past touchSlop and the release
                    // lands on the part of the content still visible (x below width - scrollX for
                    // a right menu). Such a release is consumed so the content's own click does
                    // not fire, and it closes the menu unless the finger dragged.
                    if ((menuOnRight ? getScrollX() > touchSlop && event.getX() < getWidth() - getScrollX()
                            : -getScrollX() > touchSlop && event.getX() > -getScrollX())) {
                        //点击了内容
                        if (mayClick) {
                            closeMenu();
                        }
                        return true;
                    } else if (isMoved) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Taking a move that has travelled past touchSlop from the touch-down sends
                    // the children a cancel.
                    if (Math.abs(event.getRawX() - downPoint.x) > touchSlop) {
                        return true;
                    }
                break;
            }
            if (swipeBlocked) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Records this layout as the open one before the animation starts, and turns off long clicks
     * on the content while the menu is open. The overshoot interpolator briefly carries the scroll
     * past menuWidth.
     */
    public void openMenu() {
        openedLayout = this;
        if (contentView != null) {
            contentView.setLongClickable(false);
        }
       cancelAnimators();

        openAnimator = ValueAnimator.ofInt(getScrollX(), menuOnRight ? menuWidth : -menuWidth);
        openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        openAnimator.setInterpolator(new OvershootInterpolator());
        openAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isOpen = true;
            }
        });
        openAnimator.setDuration(300).start();
    }

    /**
     * Cancelling first keeps two animators from driving scrollX against each other.
     */
    private void cancelAnimators() {
        if (closeAnimator != null && closeAnimator.isRunning()) {
            closeAnimator.cancel();
        }

        if (openAnimator != null && openAnimator.isRunning()) {
            openAnimator.cancel();
        }
    }

    /**
     * Clears the shared open-layout record every time it runs, even when another layout is the one
     * recorded. It animates from the current scroll back to 0.
     */
    public void closeMenu() {
        openedLayout = null;
        if (contentView != null) {
            contentView.setLongClickable(true);
        }

        cancelAnimators();

        closeAnimator = ValueAnimator.ofInt(getScrollX(), 0);
        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        closeAnimator.setInterpolator(new AccelerateInterpolator());
        closeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isOpen = false;
            }
        });
        closeAnimator.setDuration(300).start();
    }

    /**
     * Obtains a tracker the first time it is needed and feeds it every event, including the
     * touch-down.
     */
    private void trackVelocity(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Closes this layout's menu when it is detached, so the static record no longer refers to this
     * view.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (this == openedLayout) {
            openedLayout.closeMenu();
            openedLayout = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean performLongClick() {
        // Suppresses long clicks while the row is scrolled by more than touchSlop in either
        // direction.
        if (Math.abs(getScrollX()) > touchSlop){
            //判断是否处于滑动状态
            return false;
        }
        return super.performLongClick();
    }
}
