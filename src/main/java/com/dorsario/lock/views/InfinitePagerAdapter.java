/*
 * Presents a wrapped gallery adapter to a ViewPager as an effectively endless run of pages. The
 * count reported is Integer.MAX_VALUE, page creation and removal map each virtual position onto
 * the wrapped adapter with a modulo, and the lifecycle, state and view-matching callbacks shown
 * are passed through unchanged, so the wrapped adapter still owns its views.
 */
package com.dorsario.lock.views;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.lock.weather.GalleryPagerAdapter;

public class InfinitePagerAdapter extends PagerAdapter {

    private GalleryPagerAdapter galleryAdapter;

    public InfinitePagerAdapter(GalleryPagerAdapter adapter) {
        galleryAdapter = adapter;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    public int getRealCount() {
        return galleryAdapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, with 3 real pages, virtual positions 4 and 7 both map to page 1. The
        // wrapped adapter needs at least one page, because a count of zero makes the modulo divide
        // by zero.
        int realPosition = position % getRealCount();
        return galleryAdapter.instantiateItem(container, realPosition);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int realPosition = position % getRealCount();
        galleryAdapter.destroyItem(container,realPosition,object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        galleryAdapter.finishUpdate(container);
    }

    @Override
    public int getItemPosition(Object object) {
        return galleryAdapter.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return galleryAdapter.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        galleryAdapter.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return galleryAdapter.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        galleryAdapter.startUpdate(container);
    }
}
