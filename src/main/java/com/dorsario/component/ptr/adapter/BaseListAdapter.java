package com.dorsario.component.ptr.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a list of items that takes pages from a pull-to-refresh list. Subclasses
 * supply getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter implements AdapterFactory<T> {
    protected List<T> items;

    public BaseListAdapter() {
        this(new ArrayList<T>());
    }

    public BaseListAdapter(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public void setItems(PagedList<T> page) {
        items = page.items != null ? new ArrayList<>(page.items) : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public void appendItems(PagedList<T> page) {
        if (page.items != null) {
            items.addAll(page.items);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the data with a plain list.
     */
    public void setItems(List<T> list) {
        items = list != null ? new ArrayList<>(list) : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /**
     * Same as setItems(List).
     */
    public void setData(List<T> list) {
        setItems(list);
    }

    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the rows at the given positions, which must be sorted from last to first.
     */
    public void removeItems(int[] reverseSortedPositions) {
        for (int position : reverseSortedPositions) {
            items.remove(position);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        clear();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean isDataEmpty() {
        return items.isEmpty();
    }
}
