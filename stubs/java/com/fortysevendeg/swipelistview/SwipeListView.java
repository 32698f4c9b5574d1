// Stand-in for 47deg SwipeListView 1.0-SNAPSHOT (com.fortysevendeg.swipelistview, not served by any
// registry): SwipeListView, a ListView whose rows hold a back view under a front view; dragging the
// front view to the left reveals the back view, leaving offsetLeft px of the front in sight. The front
// view of a row is the one named by the library's attribute swipeFrontView on the list, or the id
// swipelist_frontview, or else the row's last child (rows are a layout of [back, front]). The library's
// swipe modes, swipe-to-dismiss gesture and multiple choice are not rebuilt: rows open to the left by
// dragging, and a tap reports onClickFrontView or onClickBackView by where it lands.
package com.fortysevendeg.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_ACTION_REVEAL = 0;
    private static final long ANIMATION_TIME = 200;

    private final int touchSlop;
    private final Set<Integer> opened = new HashSet<>();
    private int frontViewId;
    private float offsetLeft;
    private SwipeListViewListener listener;
    private ListAdapter observedAdapter;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            opened.clear();
            if (listener != null) {
                listener.onListChanged();
            }
        }
    };

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View downFront;
    private boolean swiping;
    private boolean atFirst;
    private boolean atLast;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("swipeFrontView".equals(attrs.getAttributeName(i))) {
                    frontViewId = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        if (frontViewId == 0) {
            frontViewId = getResources().getIdentifier("swipelist_frontview", "id", context.getPackageName());
        }
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        observedAdapter = adapter;
        opened.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
    }

    /** Closes the row at position with an animation, if it is open. */
    public void closeAnimate(int position) {
        if (!opened.remove(position)) {
            return;
        }
        if (listener != null) {
            listener.onStartClose(position, false);
        }
        View front = frontAt(position);
        if (front == null) {
            notifyClosed(position);
        } else {
            animateFront(front, 0, position, false);
        }
    }

    public void closeOpenedItems() {
        for (Integer position : new ArrayList<>(opened)) {
            closeAnimate(position);
        }
    }

    /** Slides the row out, then reports it through onDismiss so that the adapter can drop it. */
    public void dismiss(final int position) {
        opened.remove(position);
        View front = frontAt(position);
        if (front == null) {
            notifyDismissed(position);
            return;
        }
        final View row = getChildAt(position - getFirstVisiblePosition());
        row.animate().translationX(-row.getWidth()).alpha(0f).setDuration(ANIMATION_TIME)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        row.animate().setListener(null);
                        row.setTranslationX(0f);
                        row.setAlpha(1f);
                        notifyDismissed(position);
                    }
                });
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Rows are recycled, so every row shown takes the open or closed place of its position.
        for (int i = 0; i < getChildCount(); i++) {
            View front = frontOf(getChildAt(i));
            if (front != null && front != downFront) {
                front.animate().cancel();
                front.setTranslationX(opened.contains(getFirstVisiblePosition() + i) ? openX() : 0f);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (track(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (track(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Follows a drag of a row's front view; true while the gesture is a swipe. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                downPosition = pointToPosition((int) downX, (int) downY);
                downFront = null;
                // Here any mode the listener returns other than SWIPE_MODE_NONE lets the row open
                // to the left. The library is different: it keeps the list's own mode for -1, and
                // it limits a row to the direction its mode allows.
                if (downPosition != INVALID_POSITION && isEnabled()
                        && (listener == null || listener.onChangeSwipeMode(downPosition) != SWIPE_MODE_NONE)) {
                    downFront = frontAt(downPosition);
                }
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (downFront == null) {
                    return false;
                }
                float dx = ev.getX() - downX;
                boolean isOpen = opened.contains(downPosition);
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    if (listener != null) {
                        if (isOpen) {
                            listener.onStartClose(downPosition, dx > 0);
                        } else {
                            // This stub always reports SWIPE_ACTION_REVEAL. The library passes the
                            // action set for the swipe's direction, which may be dismiss or
                            // choice.
                            listener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, dx > 0);
                        }
                    }
                }
                if (swiping) {
                    float x = Math.max(openX(), Math.min(0f, (isOpen ? openX() : 0f) + dx));
                    downFront.setTranslationX(x);
                    if (listener != null) {
                        listener.onMove(downPosition, x);
                    }
                }
                return swiping;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                View front = downFront;
                downFront = null;
                if (front == null) {
                    return false;
                }
                if (swiping) {
                    swiping = false;
                    boolean open = front.getTranslationX() < openX() / 2;
                    if (open) {
                        opened.add(downPosition);
                    } else {
                        opened.remove(downPosition);
                    }
                    animateFront(front, open ? openX() : 0f, downPosition, open);
                    return true;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    View row = getChildAt(downPosition - getFirstVisiblePosition());
                    float xInRow = ev.getX() - row.getLeft();
                    boolean onFront = xInRow >= front.getLeft() + front.getTranslationX()
                            && xInRow < front.getRight() + front.getTranslationX();
                    if (onFront) {
                        listener.onClickFrontView(downPosition);
                    } else {
                        listener.onClickBackView(downPosition);
                    }
                }
                return false;
            }
            default:
                return false;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null || getChildCount() == 0) {
            return;
        }
        boolean first = getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
        boolean last = getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
        if (first && !atFirst) {
            listener.onFirstListItem();
        }
        if (last && !atLast) {
            listener.onLastListItem();
        }
        atFirst = first;
        atLast = last;
    }

    private float openX() {
        return -(getWidth() - offsetLeft);
    }

    private void animateFront(final View front, final float x, final int position, final boolean open) {
        front.animate().translationX(x).setDuration(ANIMATION_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                front.animate().setListener(null);
                if (open) {
                    if (listener != null) {
                        listener.onOpened(position, false);
                    }
                } else {
                    notifyClosed(position);
                }
            }
        });
    }

    private void notifyClosed(int position) {
        if (listener != null) {
            listener.onClosed(position, false);
        }
    }

    private void notifyDismissed(int position) {
        if (listener != null) {
            listener.onDismiss(new int[]{position});
        }
    }

    private View frontAt(int position) {
        int index = position - getFirstVisiblePosition();
        return index >= 0 && index < getChildCount() ? frontOf(getChildAt(index)) : null;
    }

    private View frontOf(View row) {
        View front = frontViewId != 0 ? row.findViewById(frontViewId) : null;
        if (front == null && row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
            front = ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
        }
        return front;
    }
}
