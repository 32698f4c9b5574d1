/*
 * Backs the base list fragment with a plain ListView inflated from R.layout.common_listview and
 * given id android.R.id.list so that ensureList finds it. The view sits in a
 * LoadMoreListViewContainer, and the adapter is bound by casting it to ListAdapter.
 */
package com.dorsario.lock.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorsario.component.loadmore.LoadMoreContainerBase;
import com.dorsario.component.loadmore.LoadMoreListViewContainer;
import com.dorsario.component.ptr.adapter.AdapterFactory;
import com.dorsario.lock.lite.R;

public abstract class PullToRefreshListFragment<T> extends PullToRefreshBaseListFragment {

    @Override
    protected AbsListView createListView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflateListView(inflater, savedInstanceState);
    }

    @Override
    protected void bindAdapter(AbsListView absListView, AdapterFactory adapterFactory) {
        bindListAdapter((ListView) absListView, adapterFactory);
    }

    protected ListView inflateListView(LayoutInflater inflater, Bundle savedInstanceState) {
        ListView lv = (ListView) inflater.inflate(R.layout.common_listview, null);
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected LoadMoreContainerBase createLoadMoreContainer(LayoutInflater inflater, Bundle savedInstanceState) {
        return new LoadMoreListViewContainer(getActivity());
    }

    protected void bindListAdapter(ListView listView, AdapterFactory adapterFactory) {
        // The adapter from createAdapter must implement ListAdapter, or this cast fails.
        listView.setAdapter((ListAdapter)adapterFactory);
    }

    /**
     * Returns null before an adapter is set or after the view is destroyed; other adapter types
     * fail the cast.
     */
    public BaseAdapter getListAdapter() {
        return (BaseAdapter)adapter;
    }
}
