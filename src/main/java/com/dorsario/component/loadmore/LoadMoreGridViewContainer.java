/*
 * Load-more container for a grid: it treats its first child as the scrolling grid and adds or
 * removes the footer view on that grid.
 */
package com.dorsario.component.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class LoadMoreGridViewContainer extends LoadMoreContainerBase {
    private GridViewWithHeaderAndFooter gridView;

    public LoadMoreGridViewContainer(Context context) {
        super(context);
    }

    public LoadMoreGridViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing while gridView is null, that is, until getListView has run at least once.
     */
    @Override
    protected void addFooterView(View footView){
        if (gridView != null)
            gridView.addFooterView(footView);
    }

    @Override
    protected void removeFooterView(View footView){
        if (gridView != null)
            gridView.removeFooterView(footView);
    }

    @Override
    protected AbsListView getListView(){
        // Also caches the grid for the footer methods; the cast throws ClassCastException if the
        // first child is not a GridViewWithHeaderAndFooter.
        gridView = (GridViewWithHeaderAndFooter) getChildAt(0);
        return gridView;
    }

}
