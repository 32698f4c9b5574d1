/*
 * Builds an auto-scrolling image banner from a carousel pager and a page indicator, with fluent
 * setters that return the same banner. banner() hands the items to the inner adapter, which
 * repeats them over 86400 virtual pages when there are two or more. It also tells the indicator
 * the real count and starts near the middle, so the user can swipe both ways. Each page loads its
 * image URL with Glide, and clicks are reported with the real item index. interval() must be
 * called before startAutoPlay(), since the duration is read only when playback starts.
 */
package com.dorsario.lock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dorsario.component.adapter.BasePagerAdapter;
import com.dorsario.component.views.AutoCarouselViewPager;
import com.dorsario.component.views.FixedLayout;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.service.view.MorseIndicator;

import java.util.List;

public class OmnipotentBanner<T> extends FixedLayout {

    private AutoCarouselViewPager mBannerPager;
    private MorseIndicator mBannerIndicator;
    private long mDuration;
    private BannerPagerAdapter<T> mBannerPagerAdapter;

    public OmnipotentBanner(Context context) {
        this(context, null);
    }

    public OmnipotentBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OmnipotentBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.omnipotent_banner, this);
        mBannerPager = (AutoCarouselViewPager) findViewById(R.id.banner_pager);
        mBannerIndicator = (MorseIndicator) findViewById(R.id.morse_indicator);

        /*
           align the morse indicator to the bottom.
         */
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBannerIndicator.getLayoutParams();
        // The cast assumes the inflated layout gives the indicator RelativeLayout params; the
        // added rule pins it to the bottom edge.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mBannerIndicator.setLayoutParams(lp);


        mBannerPagerAdapter = new BannerPagerAdapter<T>(context);
        mBannerPager.setAdapter(mBannerPagerAdapter);
        mBannerIndicator.setViewPager(mBannerPager);
    }

    public OmnipotentBanner<T> banner(List<BannerItem<T>> pics) {
        mBannerPagerAdapter.setItems(pics);
        int realCount = mBannerPagerAdapter.getRealCount();
        mBannerIndicator.setReallyCount(realCount);
        // Worked example with 3 items: 86400 / 3 = 28800, half is 14400, so the pager starts at
        // 43200. That is a multiple of 3, so it shows item 0 with thousands of pages on either
        // side. One item gives a count of 1 and a start of 0; an empty list makes realCount zero
        // and the division fails.
        int count = mBannerPagerAdapter.getCount() / realCount;
        int startIndex = realCount * (count / 2);
        mBannerPager.setCurrentItem(startIndex);
        return this;
    }

    public OmnipotentBanner<T> interval(long duration) {
        this.mDuration = duration;
        return this;
    }

    public OmnipotentBanner<T> onPageClick(OnBannerClickListener<T> clickEvent) {
        mBannerPagerAdapter.setOnItemClickListener(clickEvent);
        return this;
    }

    public void startAutoPlay() {
        // A duration of 0, whether never set or passed as 0, falls back to 5000.
        if (mDuration == 0)
            mDuration = 5000;
        mBannerPager.start(mDuration);
    }

    public void notifyDataSetChanged() {
        mBannerPagerAdapter.notifyDataSetChanged();
    }

    public interface OnBannerClickListener<T> {

        void onItemClick(int pos, BannerItem<T> item);

    }

    public interface BannerItem<T> {
        String getImageUrl();
    }

    static class BannerPagerAdapter<T> extends BasePagerAdapter<BannerItem<T>> {

        private OnBannerClickListener<T> clickListener;

        private BannerPagerAdapter(Context context) {
            super(context);
        }

        @Override
        public void setItems(List<BannerItem<T>> items) {
            super.setItems(items);
        }

        private void setOnItemClickListener(OnBannerClickListener<T> listener) {
            clickListener = listener;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(getContext());
            BannerItem<T> bannerItem = getItem(position % getRealCount());
            Glide.with(getContext())
                    .load(bannerItem.getImageUrl())
                    .transform(new CenterCrop(getContext()))
                    .placeholder(R.drawable.place_holder_16_9)
                    .error(R.drawable.place_holder_16_9)
                    .into(iv);

            // The lambda keeps the virtual position and dispatchClick reduces it to the real
            // index; for example, 43201 with 3 items reports 1.
            iv.setOnClickListener(v -> dispatchClick(position, bannerItem, v));

            container.addView(iv);
            return iv;
        }

        final void dispatchClick(int pos, BannerItem bannerItem, View view) {
            if (clickListener != null) {
                clickListener.onItemClick(pos % getRealCount(), bannerItem);
            }
        }

        @Override
        public int getCount() {
            final int realCount = getRealCount();
            // 24 * 60 * 60 = 86400 virtual pages only when there are at least two items; with one
            // item or none the real count is returned, so no looping occurs.
            return realCount > 1 ? 24 * 60 * 60 : realCount;
        }

        private int getRealCount() {
            return super.getCount();
        }

    }
}
