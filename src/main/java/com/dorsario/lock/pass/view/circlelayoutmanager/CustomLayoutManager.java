/*
 * Lays items out on an arc: each item gets an angle from its position and the scroll offset in
 * degrees, and only items within the min and max angle are placed. The first layout measures item
 * 0 to find the item width and the centred start slot, then calls setUp. Horizontal drags are
 * turned into degrees at one interval per item width and clamped to the list's ends. fill then
 * re-places every visible item and recycles the rest.
 */
package com.dorsario.lock.pass.view.circlelayoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Horizontal layout manager that gives every item an angle: item i sits at i * getIntervalAngle()
 * minus the scroll offset (mirrored when reverseLayout is set). Only items whose angle lies between
 * getMinAngle() and getMaxAngle() are laid out; subclasses place them with computeItemLeft/Top
 * (relative to the horizontally centred first slot) and style them in applyItemProperty.
 */
public abstract class CustomLayoutManager extends RecyclerView.LayoutManager {

    protected final boolean reverseLayout;

    /** Scroll position in degrees: 0 shows item 0 at angle 0. */
    protected float offset;
    /**
     * Width of item 0 as measured on the first layout. All items are treated as this wide when
     * converting pixels to degrees, and while it is 0 scrolling is refused.
     */
    protected int itemWidth;
    /**
     * Example: 1080 px of space with no padding and a 200 px item gives 440, which centres the
     * slot for angle 0.
     */
    protected int startLeft;
    protected int startTop;

    public CustomLayoutManager(Context context) {
        this(context, false);
    }

    public CustomLayoutManager(Context context, boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
    }

    /** Angle between two neighbouring items, in degrees. */
    protected abstract float getIntervalAngle();

    /** Called once the item size and start position are known, before items are placed. */
    protected abstract void setUp();

    protected abstract int computeItemLeft(float angle);

    protected abstract int computeItemTop(float angle);

    protected abstract void applyItemProperty(View view, float angle);

    /** Items at a larger angle than this are not laid out. */
    protected float getMaxAngle() {
        return 90;
    }

    /** Items at a smaller angle than this are not laid out. */
    protected float getMinAngle() {
        return -90;
    }

    /** The angle a laid-out view shows. */
    protected float getItemAngle(View view) {
        return angleOf(getPosition(view));
    }

    /** The most degrees one scroll step may turn the items. */
    protected float getMaxRotation() {
        return getIntervalAngle();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An empty adapter clears all views and resets the scroll to its start.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        // Measuring happens only when no views are attached. Later layouts reuse the stored width
        // and start values, and setUp therefore runs only after those values exist.
        if (getChildCount() == 0) {
            View scrap = recycler.getViewForPosition(0);
            addView(scrap);
            measureChildWithMargins(scrap, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(scrap);
            startLeft = (getHorizontalSpace() - itemWidth) / 2 + getPaddingLeft();
            startTop = getPaddingTop();
            detachAndScrapView(scrap, recycler);
            setUp();
        }
        // offset is the scroll in degrees. It is clamped to between 0 and (count - 1) * interval,
        // which also fixes values left over after items were removed or set by scrollToPosition.
        offset = Math.max(0, Math.min(offset, getMaxOffset()));
        fill(recycler);
    }

    private void fill(RecyclerView.Recycler recycler) {
        // Every attached view is scrapped first, so each fill rebuilds the visible set from
        // nothing.
        detachAndScrapAttachedViews(recycler);
        // All positions are walked on each fill, so its cost grows with the item count and not
        // with the number of visible items.
        for (int i = 0; i < getItemCount(); i++) {
            float angle = angleOf(i);
            // Example: with a 30° interval and an offset of 45°, item 0 is at -45°, item 4 at 75°,
            // and item 5 at 105°, which is past the 90° limit and skipped.
            if (angle < getMinAngle() || angle > getMaxAngle()) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            // computeItemLeft and computeItemTop return offsets from the centred start slot, not
            // absolute coordinates.
            int left = startLeft + computeItemLeft(angle);
            int top = startTop + computeItemTop(angle);
            layoutDecorated(view, left, top, left + getDecoratedMeasuredWidth(view), top + getDecoratedMeasuredHeight(view));
            applyItemProperty(view, angle);
        }
        // Views that did not come back into range stay in the scrap list; hand them back.
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    /** Dragging one item width turns the items by one interval, at most getMaxRotation() per step. */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // itemWidth is 0 before the first layout, and this early return avoids dividing by it.
        if (getItemCount() == 0 || itemWidth == 0 || dx == 0) {
            return 0;
        }
        // Example: with a 30° interval and 200 px items, dx = 100 gives 15°.
        float delta = dx * getIntervalAngle() / itemWidth;
        // The step is limited to ±getMaxRotation(), so one call moves at most one interval by
        // default.
        delta = Math.max(-getMaxRotation(), Math.min(getMaxRotation(), delta));
        if (reverseLayout) {
            delta = -delta;
        }
        // Clamping to the ends means that at the first or last item, moved can be smaller than the
        // drag.
        float target = Math.max(0, Math.min(offset + delta, getMaxOffset()));
        float moved = target - offset;
        offset = target;
        fill(recycler);
        // Converts the degrees actually moved back to pixels. In the example that is round(15 ×
        // 200 / 30) = 100. A value smaller than dx tells RecyclerView the edge was reached.
        int consumed = Math.round(moved * itemWidth / getIntervalAngle());
        // In reverse layout delta was negated, so consumed is negated back to keep the sign of dx.
        return reverseLayout ? -consumed : consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // This offset puts the chosen item at angle 0. requestLayout then clamps it and fills.
        offset = position * getIntervalAngle();
        requestLayout();
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // With no views attached, the next layout measures item 0 again and calls setUp for the
        // new adapter.
        removeAllViews();
        offset = 0;
    }

    protected float angleOf(int position) {
        // Example: with a 30° interval and an offset of 60°, position 3 is at 30°, or at -30° in
        // reverse layout.
        float angle = position * getIntervalAngle() - offset;
        return reverseLayout ? -angle : angle;
    }

    private float getMaxOffset() {
        // With one or no item this is 0, so the list cannot scroll.
        return Math.max(0, (getItemCount() - 1) * getIntervalAngle());
    }

    private int getHorizontalSpace() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }
}
