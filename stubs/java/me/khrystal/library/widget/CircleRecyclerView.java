// Stand-in for kHRYSTAL CircleRecyclerView (a source module, never published to any registry):
// CircleRecyclerView, a RecyclerView that applies its ItemViewMode to every child after each layout
// and scroll, and with "center force" on, settles the child nearest the middle at the centre when a
// scroll ends.
package me.khrystal.library.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class CircleRecyclerView extends RecyclerView {
    private ItemViewMode viewMode;
    private boolean needCenterForce;

    public CircleRecyclerView(Context context) {
        this(context, null);
    }

    public CircleRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewMode(ItemViewMode mode) {
        this.viewMode = mode;
        applyViewMode();
    }

    public void setNeedCenterForce(boolean needCenterForce) {
        this.needCenterForce = needCenterForce;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyViewMode();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyViewMode();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && needCenterForce) {
            scrollToCenter();
        }
    }

    private void applyViewMode() {
        if (viewMode == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            viewMode.applyToView(getChildAt(i), this);
        }
    }

    private void scrollToCenter() {
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        int centreX = getWidth() / 2;
        int centreY = getHeight() / 2;
        boolean horizontal = getLayoutManager() != null && getLayoutManager().canScrollHorizontally();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = horizontal
                    ? (child.getLeft() + child.getRight()) / 2 - centreX
                    : (child.getTop() + child.getBottom()) / 2 - centreY;
            if (Math.abs(distance) < Math.abs(nearestDistance)) {
                nearestDistance = distance;
                nearest = child;
            }
        }
        if (nearest != null && nearestDistance != 0) {
            if (horizontal) {
                smoothScrollBy(nearestDistance, 0);
            } else {
                smoothScrollBy(0, nearestDistance);
            }
        }
    }
}
