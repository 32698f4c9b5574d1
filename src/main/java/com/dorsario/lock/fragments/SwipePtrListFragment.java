/*
 * Extends the pull-to-refresh list fragment with a swipeable list. After the view is created it
 * sets the refresh frame's paging touch slop to zero, registers itself as the list's swipe
 * listener and sets the list's left offset. Almost all swipe callbacks are empty hooks for
 * subclasses; tapping a row's back view closes that row with animation, and dismissed rows are
 * removed from the list adapter.
 */
package com.dorsario.lock.fragments;

import android.os.Bundle;
import android.view.View;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.component.ptr.PtrClassicFrameLayout;
import com.dorsario.component.ptr.adapter.BaseListAdapter;
import com.dorsario.lock.lite.R;

public abstract class SwipePtrListFragment<T> extends PullToRefreshListFragment<T>
        implements SwipeListViewListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pull_swipe_list;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The frame may be absent from the layout, so the slop is only set when it exists.
        PtrClassicFrameLayout frameLayout = getPtrFrameLayout();
        if (frameLayout != null) {
            frameLayout.setPagingTouchSlop(0);
        }
        SwipeListView listView = getSwipeListView();
        listView.setSwipeListViewListener(this);
        listView.setOffsetLeft(getOffsetLeft());
    }

    protected int getOffsetLeft() {
        // Screen width minus 70 dp in pixels; if dip2px scales by a density of 3.0, a 1080 px wide
        // screen gives 1080 - 210 = 870 px.
        return DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(getActivity(), 70.0F);
    }

    @Override
    public void onOpened(int i, boolean b) {

    }

    @Override
    public void onClosed(int i, boolean b) {

    }

    @Override
    public void onLastListItem() {

    }

    @Override
    public void onListChanged() {

    }

    @Override
    public void onMove(int i, float v) {

    }

    @Override
    public void onStartOpen(int i, int i1, boolean b) {

    }

    @Override
    public void onStartClose(int i, boolean b) {

    }

    @Override
    public void onClickFrontView(int i) {

    }

    @Override
    public void onClickBackView(int i) {
        getSwipeListView().closeAnimate(i);
    }

    /**
     * The list adapter must be a BaseListAdapter or this cast throws; the dismissed positions are
     * handed to it unchanged.
     */
    @Override
    public void onDismiss(int[] reverseSortedPositions) {
        ((BaseListAdapter)getListAdapter()).removeItems(reverseSortedPositions);
    }

    @Override
    public int onChangeSwipeMode(int i) {
        return -1;
    }
    
    @Override
    public void onChoiceChanged(int i, boolean b) {

    }

    @Override
    public void onChoiceStarted() {

    }

    @Override
    public void onChoiceEnded() {

    }

    @Override
    public void onFirstListItem() {

    }

    /**
     * Valid only after the view exists and when the layout's list view is a SwipeListView;
     * otherwise the cast throws.
     */
    protected SwipeListView getSwipeListView() {
        return (SwipeListView) getListView();
    }
}
