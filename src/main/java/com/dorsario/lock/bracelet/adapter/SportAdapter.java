/*
 * Builds both chart views once, in the constructor, and always hands the same two instances to the
 * pager. setData pushes new data into them in place, so the pages update without being rebuilt.
 */
package com.dorsario.lock.bracelet.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dorsario.lock.bracelet.bean.BraceletDataBean;
import com.dorsario.lock.bracelet.view.HeartRateGraphView;
import com.dorsario.lock.bracelet.view.SportView;

/**
 * The two charts of the wristband screen: page 0 the steps of the day, page 1 the heart rate.
 */
public class SportAdapter extends PagerAdapter {

    private final SportView sportView;
    private final HeartRateGraphView heartRateView;

    public SportAdapter(Fragment fragment, BraceletDataBean data) {
        sportView = new SportView(fragment.getContext());
        heartRateView = new HeartRateGraphView(fragment.getContext());
        setData(data);
    }

    public void setData(BraceletDataBean data) {
        // With null data, both charts are given null.
        sportView.setData(data == null ? null : data.Step);
        heartRateView.setData(data == null ? null : data.heartBeans);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Any position other than 0 gives the heart-rate chart.
        View page = position == 0 ? sportView : heartRateView;
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only removed from the container; the adapter keeps it and adds it again when
        // the page comes back.
        container.removeView((View) object);
    }
}
