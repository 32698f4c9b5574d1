/*
 * A ViewPager whose measured size is clamped to an optional maximum width and height. When a
 * match-child resource id is set, it also sets its page margin from a view inside the first page.
 * onSizeChanged and setMatchChildWidth set needsMeasure, and the next onMeasure measures child 0,
 * finds the match view and sets a negative page margin. With clipChildren off, neighboring pages
 * show beside that view. Limits and the id come from the GalleryViewPager styleable in the
 * two-argument constructor. setCurrentItem adds an offset only when the installed adapter is an
 * InfinitePagerAdapter.
 */
package com.dorsario.lock.weather;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dorsario.lock.nfclibrary.ResourceIds;
import com.dorsario.lock.views.InfinitePagerAdapter;

/**
 * ViewPager,不超过指定宽高，或根据子view的宽度对齐
 */
public class GalleryViewPager extends ViewPager {
    private GalleryPagerAdapter pagerAdapter;

    /**
     * A value of -1 means no limit on that axis.
     */
    private int maxWidth = -1;
    private int mMaxHeight = -1;

    /**
     * Set when the view's size or the match id changes. It is cleared only once a margin has been
     * applied or no id is set.
     */
    private boolean needsMeasure;
    private int matchChildResId;

    private InfinitePagerAdapter infiniteAdapter;

    /**
     * These reused Points avoid allocating objects on every measure pass.
     */
    private final Point specSize;
    private final Point maxSize;

    /**
     * This constructor reads no attributes, so both limits stay -1 and the match id stays 0.
     */
    public GalleryViewPager(Context context) {
        super(context);
        specSize = new Point();
        maxSize = new Point();
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获取自定义属性
        readAttributes(context, attrs);

        specSize = new Point();
        maxSize = new Point();
    }

    /**
     * Clamps each axis only when its limit is 0 or more. For example, a size of (1080, 600) with a
     * max of (900, -1) becomes (900, 600).
     */
    private static void clampSize(Point size, Point maxSize) {
        if (maxSize.x >= 0 && size.x > maxSize.x)
            size.x = maxSize.x;

        if (maxSize.y >= 0 && size.y > maxSize.y)
            size.y = maxSize.y;

    }

    // 获取自定义属性
    private void readAttributes(Context context, AttributeSet attrs) {
        // Turning off child clipping lets neighboring pages draw outside this view's bounds.
        setClipChildren(false);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.GalleryViewPager);
        // Styleable indexes 0, 1 and 2 hold max width, max height and match child id, with
        // defaults of -1, -1 and 0.
        setMaxWidth(a.getDimensionPixelSize(0, -1));
        setMaxHeight(a.getDimensionPixelSize(1, -1));
        setMatchChildWidth(a.getResourceId(2, 0));
        a.recycle();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Any adapter that is not a GalleryPagerAdapter throws a ClassCastException here. The
        // plain adapter, not the wrapper, is what super installs, so getOffsetAmount returns 0 for
        // it.
        infiniteAdapter = new InfinitePagerAdapter((GalleryPagerAdapter) adapter);
        pagerAdapter = (GalleryPagerAdapter)adapter;
        super.setAdapter(pagerAdapter);
        setCurrentItem(0);
    }

    @Override
    public void setCurrentItem(int item) {
        int count = getAdapter().getCount();
        // The modulo binds before the addition. With 2 pages and item 3, the result is 0 + 1 = 1.
        // A count of 0 passes the item through unchanged.
        super.setCurrentItem(count == 0 ? item : getOffsetAmount()+item % count);
    }


    private int getOffsetAmount() {
        if (getAdapter() instanceof InfinitePagerAdapter) {
            InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
            // The offset is the real count times 100000. For example, a real count of 2 gives
            // 200000, so item 1 maps to 200001.
            return infAdapter.getRealCount() * 100000;
        } else {
            return 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        specSize.set(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // 设置了最大宽或最大高时限制测量尺寸
        if ((this.maxWidth >= 0) || (this.mMaxHeight >= 0)) {
            this.maxSize.set(this.maxWidth, this.mMaxHeight);
            clampSize(this.specSize, this.maxSize);
            // When either limit is set, both specs become EXACTLY at the clamped size, whatever
            // the parent's original modes were.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.specSize.x, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.specSize.y, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyMatchChildWidth(widthMeasureSpec, heightMeasureSpec);
    }

    protected void applyMatchChildWidth(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.needsMeasure) {
            // Without an id there is nothing to match, so the flag is dropped.
            if (this.matchChildResId == 0) {
                this.needsMeasure = false;
            } else {
                if (this.getChildCount() > 0) {
                    View firstChild = this.getChildAt(0);
                    // Only child 0 is measured, using the same specs as the pager.
                    firstChild.measure(widthMeasureSpec, heightMeasureSpec);
                    int firstWidth=firstChild.getMeasuredWidth();
                    View matchChild = firstChild.findViewById(this.matchChildResId);
                    // The match id must exist inside the first page, otherwise this throws.
                    if (matchChild == null)
                        throw new NullPointerException("MatchWithChildResId did not find that ID in the first fragment of the ViewPager; is that view defined in the child view's layout? Note that MultiViewPager only measures the child for index 0.");
                    // 对齐子view的宽度
                    int firstmatchWidth=matchChild.getMeasuredWidth();
                    // A match width of 0 keeps needsMeasure set, so the next measure pass tries
                    // again.
                    if (firstmatchWidth > 0) {
                        this.needsMeasure = false;
                        // 页间距取子view总宽度与对齐子view宽度之差的负值
                        this.setPageMargin(-(firstWidth-firstmatchWidth));
                        this.setOffscreenPageLimit((int)Math.ceil((float)firstWidth / (float)firstmatchWidth)+1);
                        // Requests another layout pass so the new margin and limit take effect.
                        this.requestLayout();
                    }
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 通知计算界面大小
        this.needsMeasure = true;
    }

    // 设置对齐子view
    public void setMatchChildWidth(int matchWithChildResId) {
        // Only a different id forces a remeasure, and setting the same id again does nothing.
        if (this.matchChildResId != matchWithChildResId) {
            this.matchChildResId = matchWithChildResId;
            this.needsMeasure = true;
        }
    }

    // 设置视图最大宽度
    public void setMaxWidth(int width) {
        // The new limit is used on the next measure pass. No layout is requested here.
        this.maxWidth = width;
    }

    // 设置视图最大高度
    public void setMaxHeight(int height) {
        this.mMaxHeight = height;
    }
}
