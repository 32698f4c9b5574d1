package com.dorsario.component.ptr.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The adapter side of a paged pull-to-refresh list: it takes whole pages, tells the list whether
 * it holds anything, and gives the list its rows.
 */
public interface AdapterFactory<T> {
    /**
     * Replaces the data with the page's items.
     */
    void setItems(PagedList<T> page);

    /**
     * Adds the page's items after the current ones.
     */
    void appendItems(PagedList<T> page);

    boolean isDataEmpty();

    int getCount();

    Object getItem(int position);

    long getItemId(int position);

    int getItemViewType(int position);

    int getViewTypeCount();

    View getView(int position, View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    default void setData(PagedList<T> page) {
        setItems(page);
    }

    default void addData(PagedList<T> page) {
        appendItems(page);
    }
}
