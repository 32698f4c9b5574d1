/*
 * Keeps a scroll position in pixels. On each layout pass it recycles the child views that moved
 * off either edge, asks the adapter for views to fill the gaps, and places the children side by
 * side. Drags and flings from the GestureDetector and smooth scrolls from the Scroller only change
 * the target position and request a layout; onLayout does all the view work and keeps asking for
 * more layouts while the Scroller runs. The adapter's DataSetObserver triggers a rebuild of the
 * views, and the scroll state listener hears changes between idle, touch scroll and fling.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its items out left to right and scrolls sideways by drag or fling. Only the
 * visible items have views; views leaving the screen are reused for items coming in.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Views removed from the strip are handed back to the adapter as convertView. There is one
     * pool for all items, so the adapter may get the view of any earlier item.
     */
    private final LinkedList<View> recycled = new LinkedList<>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private OnScrollStateChangedListener scrollStateListener;
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    /**
     * Adapter position just left of the first shown child; it is -1 while item 0 is shown, so the
     * first visible position is this value plus one.
     */
    private int leftViewIndex = -1;
    /**
     * Adapter position just right of the last shown child, which is also the next item
     * fillListRight asks for.
     */
    private int rightViewIndex = 0;
    /**
     * currentX is the scroll position at which the children were last laid out; nextX is where the
     * next layout moves them to. Both count the pixels of the strip that lie left of the view.
     */
    private int currentX;
    private int nextX;
    /**
     * Largest scroll position; it stays unbounded until the last item has been added and measured.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Left coordinate of the first child in view coordinates, zero or negative. It moves by dx on
     * each layout and by a child's width whenever a child is added or dropped on the left.
     */
    private int displayOffset;
    private boolean dataChanged;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only marks the change; onLayout then rebuilds every view but keeps the scroll
            // position.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Invalidated data drops all views and scrolls back to the start.
            reset();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter's
        // changes trigger a layout.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        View first = getChildAt(0);
        if (first != null) {
            // Treats every item as being as wide as the first child shown; for example, position 3
            // with 120-pixel items scrolls to 360.
            scrollTo(position * first.getWidth());
        }
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.scrollStateListener = listener;
    }

    @Override
    public int getFirstVisiblePosition() {
        return leftViewIndex + 1;
    }

    @Override
    public int getLastVisiblePosition() {
        return rightViewIndex - 1;
    }

    /**
     * The view of the leftmost visible item, or null when nothing is shown.
     */
    public View getLeftmostChild() {
        return getChildAt(0);
    }

    /**
     * Scrolls smoothly so that x pixels of the strip lie left of the view.
     */
    public void scrollTo(int x) {
        // Animates from the current target rather than from currentX, so a call made during a drag
        // or fling starts from where the strip is headed; onLayout reads the Scroller's progress
        // on each pass.
        scroller.startScroll(nextX, 0, x - nextX, 0);
        setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
        requestLayout();
    }

    private void reset() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        // Stops any running fling or smooth scroll, so that onLayout does not move the fresh
        // strip.
        scroller.forceFinished(true);
        removeAllViewsInLayout();
        // Recycled views are dropped too, so views built before a reset are never handed back to
        // the adapter.
        recycled.clear();
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        // The listener hears only real changes; repeated calls with the same state are ignored.
        if (state != scrollState) {
            scrollState = state;
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // Keeps the old position as the target and rebuilds from item 0. Because currentX is now
        // 0, dx spans the whole old distance: items are added until they reach past the right
        // edge, and are then placed shifted left by that distance.
        if (dataChanged) {
            int oldX = currentX;
            reset();
            nextX = oldX;
            dataChanged = false;
        }
        // A running fling or smooth scroll sets the target to its current point.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Clamps the target to 0..maxX; reaching either end stops the Scroller, so it does not
        // keep pushing past the edge.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // A positive dx moves children right. For example, currentX 100 and nextX 130 after a
        // 30-pixel drag to the left give dx -30, and every child is laid out 30 pixels further
        // left.
        int dx = currentX - nextX;
        // The order matters. Removing first frees views for fillList to reuse, and all three steps
        // use the same dx, so edges are tested where the children will be after the move.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;

        // While the Scroller runs, another layout is posted for the next animation step; once a
        // fling has stopped, the state falls back to idle.
        if (!scroller.isFinished()) {
            post(this::requestLayout);
        } else if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    private void addAndMeasure(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        // A child without layout params gets its own width and the list's full height.
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        // AT_MOST lets each child be at most as large as the list itself.
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);
        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Adds items on the right while the right edge, after the coming move, is still inside the
        // view and the adapter has more items.
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, recycled.poll(), this);
            addAndMeasure(child, -1);
            rightEdge += child.getMeasuredWidth();
            // Example: a list 250 wide with three items each 100 wide, starting at 0, gives edges
            // of 100, 200 and 300. The third item is the last, so maxX = 0 + 300 - 250 = 50.
            if (rightViewIndex == adapter.getCount() - 1) {
                // The last item is in: the strip cannot scroll further than its right edge.
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // Mirrors fillListRight for items scrolling back in from the left. Each added item moves
        // displayOffset left by its width, so positionItems starts the first child off screen by
        // the right amount.
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, recycled.poll(), this);
            addAndMeasure(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // A child whose right edge will be at or left of 0 is fully hidden. Its width is added to
        // displayOffset so the remaining children keep their places.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            recycled.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        // On the right, a child that starts at or past the width is hidden. Dropping it only
        // lowers rightViewIndex, so that item is fetched again when it comes back into view.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycled.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // Children are laid out edge to edge from displayOffset with their measured sizes,
            // with their tops at 0.
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int width = child.getMeasuredWidth();
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, then the gesture detector; the result is true if either of
        // them used it.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        // Lifting or cancelling the finger ends a touch scroll unless a fling has started; a fling
        // keeps its state until onLayout sees the Scroller finish.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (scroller.isFinished()) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            }
        }
        return handled;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any fling. Returning true lets the detector go on to report scroll
            // and fling events for this gesture.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Keeps parents, such as a pager, from taking the gesture once a horizontal drag is
            // under way.
            getParent().requestDisallowInterceptTouchEvent(true);
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
            // distanceX is the finger's movement since the last call, positive when the finger
            // moves left, which pushes the strip further along.
            nextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because a finger moving left, which has negative velocity,
            // shows items further right. The fling is bounded to 0..maxX.
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                        && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                    // Child index i maps to adapter position leftViewIndex + 1 + i; with
                    // leftViewIndex 4, the third child (i = 2) is item 7.
                    int position = leftViewIndex + 1 + i;
                    if (getOnItemClickListener() != null) {
                        getOnItemClickListener().onItemClick(HorizontalListView.this, child, position,
                                adapter.getItemId(position));
                    }
                    // A hit is consumed even when no item click listener is set.
                    return true;
                }
            }
            return false;
        }
    }

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
        }

        void onScrollStateChanged(ScrollState scrollState);
    }
}
