/*
 * Gives LoadMoreContainerBase the ListView in its first child and attaches the load-more footer to
 * that list. getListView also stores the list, which the footer methods need before they do
 * anything.
 */
package com.dorsario.component.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The first child must be a ListView (an ExpandableListView works too); the footer is added as
 * its footer view.
 */
public class LoadMoreListViewContainer extends LoadMoreContainerBase {
    private ListView listView;

    public LoadMoreListViewContainer(Context context) {
        super(context);
    }

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addFooterView(View view) {
        if (listView != null) {
            listView.addFooterView(view);
        }
    }

    @Override
    protected void removeFooterView(View view) {
        if (listView != null) {
            listView.removeFooterView(view);
        }
    }

    @Override
    protected AbsListView getListView() {
        // The cast fails when the first child is not a ListView. A container with no children
        // yields null, which setupList treats as no list yet.
        listView = (ListView) getChildAt(0);
        return listView;
    }
}
