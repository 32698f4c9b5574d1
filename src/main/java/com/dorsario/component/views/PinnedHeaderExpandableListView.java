/*
 * Draws a single header view over the top rows, outside the normal child views. onMeasure and
 * onLayout size and place the header, dispatchDraw paints it after the rows, and
 * dispatchTouchEvent treats taps on it as taps on its group. The list registers itself as its own
 * scroll listener and calls updateHeader on each scroll and layout. updateHeader rebinds the
 * header when the top group changes and shifts it up while the next group's row overlaps it. A
 * scroll listener set from outside is kept and called afterwards.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group at the top pinned while its children
 * scroll under it. The next group's row pushes the pinned header up. The header view comes from
 * the OnHeaderUpdateListener, which also binds it to the group shown.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    private OnHeaderUpdateListener headerUpdateListener;
    private OnGroupClickListener groupClickListener;
    private boolean headerGroupClickable = true;
    private View headerView;
    private int headerWidth;
    private int headerHeight;
    private int headerOffset;
    private int pinnedGroup = -1;
    /**
     * The caller's scroll listener; the list itself stays the listener registered with the
     * superclass.
     */
    private OnScrollListener outerScrollListener;
    /**
     * Whether the current gesture began on the header. It is decided at ACTION_DOWN and holds for
     * the whole gesture.
     */
    private boolean headerTouched;

    public PinnedHeaderExpandableListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
        // Registers this view with the superclass directly, because the overridden
        // setOnScrollListener only stores a listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        outerScrollListener = listener;
    }

    /**
     * Sets who creates and binds the pinned header; null shows no header.
     */
    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        headerUpdateListener = listener;
        // The header is created once, with view type 0, and is rebound through updateHeaderView as
        // groups change.
        headerView = listener == null ? null : listener.createHeaderView(0);
        if (headerView != null) {
            headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Setting -1 makes updateHeader bind the new header at the next layout.
        pinnedGroup = -1;
        requestLayout();
        postInvalidate();
    }

    /**
     * Like setOnGroupClickListener; headerClickable says whether a tap on the pinned header counts
     * as a click on its group.
     */
    public void setOnGroupClickListener(OnGroupClickListener listener, boolean headerClickable) {
        this.groupClickListener = listener;
        this.headerGroupClickable = headerClickable;
        super.setOnGroupClickListener(listener);
    }

    @Override
    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.groupClickListener = listener;
        super.setOnGroupClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is never added as a child, so it is measured here and laid out in
            // onLayout by hand.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, headerOffset, headerWidth, headerOffset + headerHeight);
            updateHeader();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The header is drawn only once a group has been bound to it.
        if (headerView != null && headerView.getVisibility() == VISIBLE && pinnedGroup >= 0) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    /**
     * Binds the header to the group at the top and moves it up while the next group's row
     * overlaps it.
     */
    private void updateHeader() {
        if (headerView == null || headerUpdateListener == null) {
            return;
        }
        int firstVisible = getFirstVisiblePosition();
        // The first visible flat position is turned into a packed position to find its group,
        // whether that row is a group row or a child row.
        long packed = getExpandableListPosition(firstVisible);
        int group = getPackedPositionGroup(packed);
        if (group != pinnedGroup) {
            pinnedGroup = group;
            headerUpdateListener.updateHeaderView(headerView, group);
            // The header is remeasured after binding, at exactly the list's width and with
            // unlimited height, so new content can change its height.
            measureChild(headerView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
        int offset = 0;
        // Finds the row of the next group. getChildAt returns null when that row is not on screen,
        // and the header then stays at 0.
        int nextGroupPosition = getFlatListPosition(getPackedPositionForGroup(group + 1));
        View next = getChildAt(nextGroupPosition - firstVisible);
        // Example: with a header 40 high and the next group's row top at 25, the offset is -15.
        // The header then spans -15 to 25, so its bottom meets that row.
        if (next != null && next.getTop() < headerHeight) {
            offset = next.getTop() - headerHeight;
        }
        if (offset != headerOffset || headerView.getTop() != offset) {
            headerOffset = offset;
            headerView.layout(0, headerOffset, headerWidth, headerOffset + headerHeight);
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch counts as on the header only while the header is drawn and y lies within its
        // shifted bounds.
        boolean inHeader = headerView != null && headerView.getVisibility() == VISIBLE && pinnedGroup >= 0
                && ev.getY() >= headerOffset && ev.getY() < headerOffset + headerHeight;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            headerTouched = inHeader;
        }
        // Every event of a gesture that began on the header is consumed, so the rows under it
        // never see that gesture.
        if (headerTouched) {
            // A click needs the finger to lift while still inside the header; lifting outside it
            // just ends the gesture.
            if (ev.getAction() == MotionEvent.ACTION_UP && headerGroupClickable && inHeader) {
                int flat = getFlatListPosition(getPackedPositionForGroup(pinnedGroup));
                boolean handled = groupClickListener != null
                        && groupClickListener.onGroupClick(this, headerView, pinnedGroup, getItemIdAtPosition(flat));
                // If no listener took the click, the group is toggled between expanded and
                // collapsed and made the selected group.
                if (!handled) {
                    if (isGroupExpanded(pinnedGroup)) {
                        collapseGroup(pinnedGroup);
                    } else {
                        expandGroup(pinnedGroup);
                    }
                    setSelectedGroup(pinnedGroup);
                }
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list has no group to pin, so the header is left as it is.
        if (totalItemCount > 0) {
            updateHeader();
        }
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface OnHeaderUpdateListener {
        /**
         * Creates the view pinned at the top.
         */
        View createHeaderView(int viewType);

        /**
         * Binds the pinned view to groupIndex; -1 means no group is under it.
         */
        void updateHeaderView(View headerView, int groupIndex);
    }
}
