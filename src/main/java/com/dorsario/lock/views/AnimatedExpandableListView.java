/*
 * Expandable list that animates a group opening or closing by temporarily standing in one
 * ChildViewContainer row, whose height is animated, for its child rows. expandGroupAnimated and
 * collapseGroupAnimated record the animation in a per-group GroupState held by the adapter. While
 * it runs, the adapter's final methods report lastVisibleChild + 1 rows, give the earlier ones
 * zero height, and make the last a container that measures and draws the real children.
 * ExpandAnimation changes that row's height each frame, and its end listener clears the state and
 * rebinds the real rows.
 */
package com.dorsario.lock.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class AnimatedExpandableListView extends ExpandableListView {
    private static final String TAG = AnimatedExpandableListAdapter.class.getSimpleName();
    private AnimatedExpandableListAdapter animatedAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);

        // Any other adapter, null included, ends in an exception, but only after super.setAdapter
        // has installed it; the cast adapter gets a back reference so it can read
        // getAnimationDuration.
        if (adapter instanceof AnimatedExpandableListAdapter) {
            animatedAdapter = (AnimatedExpandableListAdapter) adapter;
            animatedAdapter.setListView(this);
        } else {
            throw new ClassCastException(adapter.toString() + " must implement AnimatedExpandableListAdapter");
        }
    }

    /**
     * Returns expandGroup's result in every path that reaches it; the animated path expands at
     * once and lets the growing container row cover the children.
     */
    @SuppressLint("NewApi")
    public boolean expandGroupAnimated(int groupPos) {
        boolean expanded = false;

        // If group is bottom item, just expand it without animation
        boolean isGroupBottom = (groupPos == animatedAdapter.getGroupCount() - 1);

        // On API 14 and later the last group goes through the platform's expandGroup(pos, true);
        // on older versions it takes the path below like any other group.
        if (isGroupBottom && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            expanded = expandGroup(groupPos, true);
        } else {
            // Flat position is the group's row index in the whole list, -1 when unknown;
            // subtracting the first visible position gives its index among the list's child views.
            int groupFlatPosition = getFlatListPosition(getPackedPositionForGroup(groupPos));
            if (groupFlatPosition != -1) {
                int childIndexVisible = groupFlatPosition - getFirstVisiblePosition();
                if (childIndexVisible < getChildCount()) {
                    View groupView = getChildAt(childIndexVisible);
                    if (groupView == null) {
                        return expanded;
                    }

                    // If the bottom of group is not visible, just expand it without animation
                    if (groupView.getBottom() >= getBottom()) {
                        // Clearing animatedHeight keeps a height left by an earlier animation out
                        // of the next shrink, which then starts from a fresh measurement.
                        animatedAdapter.resetGroupHeight(groupPos); // Reset the height before expand
                        return expandGroup(groupPos);
                    }
                }
            }
            // startCollapse sets collapsing = true, which getChildView reads as the growing
            // animation; lastVisibleChild 0 puts the container in the first child row, growing
            // from 0 to the children's measured height.
            animatedAdapter.startCollapse(groupPos, 0);
            expanded = expandGroup(groupPos);
        }

        return expanded;
    }

    public boolean collapseGroupAnimated(int groupPosition) {
        int groupFlatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));

        // A group whose row is off screen, or whose bottom reaches the list's bottom, is collapsed
        // without animation.
        if (groupFlatPosition != -1) {
            int childIndexVisible = groupFlatPosition - getFirstVisiblePosition();
            if (childIndexVisible >= 0 && childIndexVisible < getChildCount()) {
                View groupView = getChildAt(childIndexVisible);

                // Check if the bottom of group is visible. If not just collapse it
                if (groupView.getBottom() >= getBottom()) {
                    return collapseGroup(groupPosition);
                }
            } else {
                return collapseGroup(groupPosition);
            }
        }

        // If the first visible row is a child of this group, the container starts there: child 3
        // at the top gives lastVisibleChild 3, so rows 0 to 2 get zero height and only children 3
        // onward are drawn and shrunk.
        long expandedGroupPos = getExpandableListPosition(getFirstVisiblePosition());
        int expandedChildPosition = getPackedPositionChild(expandedGroupPos);
        int expandedPosGroupPos = getPackedPositionGroup(expandedGroupPos);
        int lastVisibleChild = 0;

        if (expandedChildPosition != -1 && expandedPosGroupPos == groupPosition) {
            lastVisibleChild = expandedChildPosition;
        }

        // startExpand sets collapsing = false, the shrinking animation; the group stays expanded
        // until that animation's end listener calls collapseGroup, so the return value is normally
        // true.
        animatedAdapter.startExpand(groupPosition, lastVisibleChild);
        animatedAdapter.notifyDataSetChanged();
        return isGroupExpanded(groupPosition);
    }

    /**
     * Length in milliseconds of both animations; subclasses may override it.
     */
    public int getAnimationDuration() {
        return 200;
    }

    /**
     * Keeps per-group animation state and hides the animation from subclasses, which supply rows
     * through getRealChildrenCount and getRealChildView instead of the final adapter methods.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        private AnimatedExpandableListView listView;
        /**
         * Keyed by group position; getGroupState creates an entry on first lookup.
         */
        private SparseArray<GroupState> groupStates = new SparseArray<GroupState>();

        private void setListView(AnimatedExpandableListView listView) {
            this.listView = listView;
        }

        /**
         * Subclass row types start at 0 here; getChildType shifts them up by one.
         */
        public int getAnimatedChildType(int groupPosition, int childPosition) {
            return 0;
        }

        public int getAnimatedChildTypeCount() {
            return 1;
        }

        private GroupState getGroupState(int groupPosition) {
            GroupState groupState = groupStates.get(groupPosition);
            if (groupState == null) {
                groupState = new GroupState();
                groupStates.put(groupPosition, groupState);
            }
            return groupState;
        }

        public void resetGroupHeight(int groupPosition) {
            GroupState groupState = getGroupState(groupPosition);
            groupState.animatedHeight = -1;
        }

        private void startCollapse(int groupPosition, int lastVisibleChild) {
            GroupState groupState = getGroupState(groupPosition);
            groupState.animating = true;
            groupState.lastVisibleChild = lastVisibleChild;
            groupState.collapsing = true;
        }

        private void startExpand(int groupPosition, int lastVisibleChild) {
            GroupState groupState = getGroupState(groupPosition);
            groupState.animating = true;
            groupState.lastVisibleChild = lastVisibleChild;
            groupState.collapsing = false;
        }

        private void endAnimation(int groupPosition) {
            GroupState groupState = getGroupState(groupPosition);
            groupState.animating = false;
        }

        /**
         * Type 0 is kept for the container row so the list never recycles a container as a real
         * child or the reverse; a subclass with types 0 and 1 is reported as 1 and 2 out of a
         * count of 3.
         */
        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            if (getGroupState(groupPosition).animating) {
                return 0;
            } else {
                return 1 + getAnimatedChildType(groupPosition, childPosition);
            }
        }

        @Override
        public final int getChildTypeCount() {
            return 1 + getAnimatedChildTypeCount();
        }

        @Override
        /**
         * A subclass should never call this method. Instead, getRealChildrenCount should be called.
         * This method overrides the behavior of ExpandableListAdapter.
         */
        public final int getChildrenCount(int groupPosition) {
            // While animating, only the zero-height rows and the one container exist;
            // lastVisibleChild 0 gives a single row.
            GroupState state = getGroupState(groupPosition);

            if (state.animating) {
                return state.lastVisibleChild + 1;
            } else {
                return getRealChildrenCount(groupPosition);
            }
        }

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * Given to real child views that arrive without layout params, so the measuring below has
         * a height to read.
         */
        protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
            return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, 0);
        }

        @Override
        /**
         * A subclass should never call this method. Instead, getRealChildView should be called.
         * This method overrides the behavior of ExpandableListAdapter.
         */
        public final View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
            View returnedView;
            final GroupState groupState = getGroupState(groupPosition);

            if (groupState.animating) {
                // Anything that is not a container is replaced, starting at height 0 so it shows
                // nothing until an animation sets its height.
                if (!(convertView instanceof ChildViewContainer)) {
                    convertView = new ChildViewContainer(parent.getContext());
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
                }
                returnedView = convertView;

                // Since getChildrenCount stops at lastVisibleChild + 1, this branch is reached
                // only for childPosition equal to lastVisibleChild.
                if (childPosition >= groupState.lastVisibleChild) {
                    final ExpandableListView expandableListView = (ExpandableListView) parent;
                    final ChildViewContainer container = (ChildViewContainer) returnedView;
                    // The container is refilled on every bind, so repeated binds during the
                    // animation draw freshly built children.
                    container.clearViews();

                    container.setDivider(expandableListView.getDivider(), parent.getMeasuredWidth(), expandableListView.getDividerHeight());

                    // Children are measured at the list's exact width and, unless they declare a
                    // positive height, with no height limit, so MATCH_PARENT and WRAP_CONTENT rows
                    // get their natural height.
                    int widthSpec = MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY);
                    int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int totalHeight = 0;
                    // Measuring stops once the summed height reaches the list's own height.
                    int availableSpace = parent.getHeight();

                    int size = getRealChildrenCount(groupPosition);
                    for (int i = groupState.lastVisibleChild; i < size; i++) {
                        // convertView is passed as null, so the subclass gets no view to reuse
                        // here.
                        final View child = getRealChildView(groupPosition, i, (i == size - 1), null, parent);
                        LayoutParams lp = (LayoutParams) child.getLayoutParams();

                        if (lp == null) {
                            lp = (LayoutParams) generateDefaultLayoutParams();
                            child.setLayoutParams(lp);
                        }

                        int heightSpec;
                        if (lp.height > 0) {
                            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                        } else {
                            heightSpec = unspecified;
                        }

                        child.measure(widthSpec, heightSpec);

                        totalHeight += child.getMeasuredHeight();

                        // Past the list's height the rest is estimated: with lastVisibleChild 0,
                        // ten 100-pixel children and a 250-pixel list, the loop stops at i = 2
                        // with 300 and adds (300 / 3) * 7 = 700, for 1000.
                        if (totalHeight < availableSpace) {
                            container.addChildView(child);
                        } else {
                            container.addChildView(child);

                            // Add the height of the rest of the views to get an accurate knowledge of when to stop animation during collapse
                            totalHeight += ((totalHeight / (i + 1)) * (size - i - 1));
                            break;
                        }
                    }

                    // The tag records the animation this container is running, absent or 0 none, 1
                    // growing, 2 shrinking, so a rebind during an animation does not start a
                    // second one.
                    Object object = container.getTag();
                    int previousAnimationType = (object == null) ? 0 : (Integer) object;

                    if (groupState.collapsing && previousAnimationType != 1) {
                        ExpandAnimation ani = new ExpandAnimation(container, 0, totalHeight, groupState);
                        ani.setDuration(listView.getAnimationDuration());
                        ani.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Remove fake views and reset the list
                                endAnimation(groupPosition);
                                // The rebind calls getChildrenCount and getChildView again with
                                // animating false, so the real child rows replace the container;
                                // animatedHeight keeps the final height for a later shrink.
                                notifyDataSetChanged();
                                container.setTag(0);
                            }
                        });

                        container.startAnimation(ani);
                        container.setTag(1);
                    } else if (!groupState.collapsing && previousAnimationType != 2) {
                        // A shrink that interrupts a growth starts from the height reached, which
                        // applyTransformation stores; stopped at 500 of 1000, the shrink runs from
                        // 500 to 0.
                        if (groupState.animatedHeight == -1) {
                            groupState.animatedHeight = totalHeight;
                        }

                        ExpandAnimation ani = new ExpandAnimation(container, groupState.animatedHeight, 0, groupState);
                        ani.setDuration(listView.getAnimationDuration());
                        ani.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Remove fake views and finally collapse group
                                endAnimation(groupPosition);
                                // The group is collapsed only after its rows have visibly shrunk;
                                // animatedHeight returns to -1 so the next shrink measures again.
                                expandableListView.collapseGroup(groupPosition);
                                notifyDataSetChanged();
                                groupState.animatedHeight = -1;
                                container.setTag(0);
                            }
                        });

                        container.startAnimation(ani);
                        container.setTag(2);
                    }
                } else {
                    // Rows before lastVisibleChild get zero height, so the container sits where
                    // the first visible child was.
                    returnedView.getLayoutParams().height = 0;
                }
            } else {
                // Not animating: rows come straight from the subclass, recycled views included.
                returnedView = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }

            return returnedView;
        }

        /**
         * Gets a View that displays the data for the given childPosition for the given groupPosition.
         */
        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);
    }

    /**
     * Per-group animation record; animatedHeight is -1 when no height is carried over.
     */
    private static class GroupState {
        int lastVisibleChild;
        boolean animating = false;
        boolean collapsing = false;
        int animatedHeight = -1;
    }

    private static class ExpandAnimation extends Animation {
        private View view;
        private int startHeight;
        private int heightDelta;
        private GroupState groupState;

        private ExpandAnimation(View view, int start, int end, GroupState groupState) {
            this.startHeight = start;
            this.heightDelta = end - start;
            this.view = view;
            this.groupState = groupState;
            // The start height is applied at construction, before the animation starts, so the
            // first frame does not show the old height.
            this.view.getLayoutParams().height = start;
            this.view.requestLayout();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // Below t = 1 the height is start plus delta times t, truncated (0 to 1000 at t = 0.25
            // gives 250); at t = 1 the exact end is set so truncation cannot leave it short, and
            // each value is stored in the group state.
            if (interpolatedTime < 1.f) {
                int newHeight = startHeight + (int) (heightDelta * interpolatedTime);
                view.getLayoutParams().height = newHeight;
                groupState.animatedHeight = newHeight;
                view.requestLayout();
            } else {
                int newHeight = startHeight + heightDelta;
                view.getLayoutParams().height = newHeight;
                groupState.animatedHeight = newHeight;
                view.requestLayout();
            }
        }
    }

    /**
     * A plain View that paints measured child views itself rather than holding them as real
     * children, so the list treats it as one row whose height can be animated.
     */
    private static class ChildViewContainer extends View {
        private List<View> childViews = new ArrayList<View>();
        private Drawable divider;
        private int dividerWidth;
        private int dividerHeight;

        public ChildViewContainer(Context context) {
            super(context);
        }

        public void setDivider(Drawable divider, int width, int height) {
            if (divider != null) {
                this.divider = divider;
                this.dividerWidth = width;
                this.dividerHeight = height;
                divider.setBounds(0, 0, dividerWidth, dividerHeight);
            }
        }

        public void addChildView(View view) {
            // Each child is laid out at the container's current width and its own measured height.
            view.layout(0, 0, getWidth(), view.getMeasuredHeight());

            childViews.add(view);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            int size = childViews.size();
            for (int i = 0; i < size; i++) {
                View child = childViews.get(i);
                int childLeft = left;
                int childTop = top;
                int childRight = childLeft + child.getMeasuredWidth();
                int childBottom = childTop + child.getMeasuredHeight();
                child.layout(childLeft, childTop, childRight, childBottom);
            }
        }


        public void clearViews() {
            childViews.clear();
        }

        @Override
        public void dispatchDraw(Canvas canvas) {
            canvas.save();

            if (divider != null) {
                divider.setBounds(0, 0, dividerWidth, dividerHeight);
            }
            int size = childViews.size();
            for (int i = 0; i < size; i++) {
                View child = childViews.get(i);
                canvas.save();
                canvas.clipRect(0, 0, getWidth(), child.getMeasuredHeight());
                child.draw(canvas);
                canvas.restore();

                if (divider != null) {
                    divider.draw(canvas);
                    canvas.translate(0, dividerHeight);
                }
                canvas.translate(0, child.getMeasuredHeight());
            }

            canvas.restore();
        }
    }
}
