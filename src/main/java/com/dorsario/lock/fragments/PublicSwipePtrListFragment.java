/*
 * Overrides the swipe list view getter with a public method that returns the superclass result
 * unchanged.
 */
package com.dorsario.lock.fragments;

import com.fortysevendeg.swipelistview.SwipeListView;

public abstract class PublicSwipePtrListFragment<T> extends SwipePtrListFragment<T> {
    @Override
    public SwipeListView getSwipeListView() {
        return super.getSwipeListView();
    }
}
