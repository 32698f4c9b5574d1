package com.dorsario.component.ptr.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * SwipeRowListAdapter under the method names of a swipe-row adapter: generateView builds a row,
 * fillValues binds it and getSwipeLayoutResourceId names its SwipeLayout.
 */
public abstract class SwipeListAdapter<T> extends SwipeRowListAdapter<T> {

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View view);

    public abstract int getSwipeLayoutResourceId(int position);

    @Override
    public final View createView(int position, ViewGroup parent) {
        return generateView(position, parent);
    }

    @Override
    public final void bindView(int position, View view) {
        fillValues(position, view);
    }

    @Override
    public final int getSwipeLayoutId(int position) {
        return getSwipeLayoutResourceId(position);
    }
}
