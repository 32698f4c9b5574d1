/*
 * Scroll view that stretches the rl_top header when the user pulls down at the top, then springs
 * it back. A down event records the start y; a downward move while at the top scrolls to one fifth
 * of the pull above zero and grows the header by the same amount. On release at the top, an
 * animator drives setT back to zero, restoring the height measured after first layout.
 */
package com.dorsario.lock.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.dorsario.lock.lite.R;

public class PullScrollView extends ScrollView {
    private View topView;
    private View contentView;
    private float downY = -1;
    private float pullDistance = -1;
    private boolean released;
    private boolean dragging;
    /**
     * Header height from the first layout; setTopHeight adds the overscroll to it.
     */
    private int range;
    private ObjectAnimator animator;
    private OnScrollListener scrollListener;


    public PullScrollView(Context context) {
        super(context);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setVerticalScrollBarEnabled(false);
        topView = findViewById(R.id.rl_top);
        contentView = findViewById(R.id.ll_content);
        // Height is zero before layout, so it is read once; the listener removes itself so later
        // relayouts from setTopHeight never overwrite range.
        topView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                range = topView.getHeight();
                topView.getLayoutParams().height = range;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                released = false;
                dragging = true;
                downY = ev.getY();
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                dragging = true;
                if (getScrollY() != 0) {
                    pullDistance = 0.0f;
                } else {
                    // The cast binds before the division: a 103.7 px pull gives -103 / 5 = -20, so
                    // the view scrolls 20 px above the top and the header grows 20 px.
                    pullDistance = ev.getY() - downY;
                    if (pullDistance > 0) {
                        setT((int) -pullDistance / 5);
                        // Consuming the move keeps ScrollView from also handling it as a normal
                        // scroll.
                        return true;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                dragging = false;
                if (getScrollY() == 0) {
                    reset();
                }
            }
            break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged2(this, l, t, oldl, oldt);
        }
        if (t > range) {
        }
    }

    // Also driven by the reset animator through the "t" property.
    public void setT(int t) {
        scrollTo(0, t);
        if (t < 0) {
            setTopHeight(t);
        }
    }

    private void setTopHeight(int scrollDistance) {
        topView.getLayoutParams().height = range - scrollDistance;
        topView.requestLayout();
    }

    private void reset() {
        // A bounce already running is left alone, so a second release within 150 ms does not
        // restart it.
        if (animator == null || !animator.isRunning()) {
            animator = ObjectAnimator.ofInt(this, "t", (int) -pullDistance / 5, 0);
            animator.setDuration(150);
            animator.start();
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Receives every scroll change with the new and old offsets.
     */
    public interface OnScrollListener {
        void onScrollChanged2(ScrollView scrollView, int l, int t, int oldl, int oldt);
    }
}
