/*
 * Keeps a pool of removed page views for each view type. destroyItem takes a page out of the
 * container and files it under the type recorded in its tag. instantiateItem passes the latest
 * pooled view of the right type to getView and adds the result to the container.
 */
package com.dorsario.component.views;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.lock.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that builds pages like a list adapter: getView gets a page view that left the
 * pager earlier (of the same view type) to reuse, or null.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
    /**
     * Keyed by view type; each list is used as a stack.
     */
    private final SparseArray<List<View>> scrap = new SparseArray<>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int type = getItemViewType(position);
        List<View> views = scrap.get(type);
        // Takes the most recently removed view, or null when no view of this type is waiting.
        View convertView = views != null && !views.isEmpty() ? views.remove(views.size() - 1) : null;
        View view = getView(position, convertView, container);
        // Records the type on the view, so that destroyItem files the view under the type it was
        // built for.
        view.setTag(R.id.recycling_view_type, type);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        Object type = view.getTag(R.id.recycling_view_type);
        // A view without the tag is filed under type 0.
        int key = type instanceof Integer ? (Integer) type : 0;
        List<View> views = scrap.get(key);
        if (views == null) {
            views = new ArrayList<>();
            scrap.put(key, views);
        }
        views.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
