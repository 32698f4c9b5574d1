/*
 * Abstract horizontal tab strip: setupTabs builds one child per TabInfo through the subclass's
 * createTabView and then selects the starting tab. selectTab is where the selection moves. It
 * clears the old tab's selected state and text size and marks the new tab. Then it either moves
 * the bound ViewPager or, with no pager, animates scrollPosition over 200 ms. scrollPosition is a
 * pixel offset kept in step with the pager's scrolling by a page change listener, and each change
 * invalidates the view so it redraws. setupTabs must run before clicks or focus changes are
 * handled, because those read the tab children it creates.
 */
package com.dorsario.component.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.dorsario.baselib.util.AppContextHolder;
import com.dorsario.component.AppResources;

import java.util.List;

public abstract class TitleIndicator extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {
    private boolean DEBUG = AppContextHolder.isDebug();

    /**
     * Source data for titles, icons and tip flags; each reader bounds-checks it against the
     * requested position.
     */
    protected List<TabInfo> tabs;
    protected ViewPager viewPager;

    /**
     * Pixel offset of the indicator: a page index times (pager width plus page margin), plus the
     * partial offset while scrolling.
     */
    protected int scrollPosition = 0;
    /**
     * Index of the selected child, or -1 when nothing is selected yet; selectTab refuses to
     * reselect this index.
     */
    protected int displayedPage = -1;
    private boolean changeOnClick = true;

    /**
     * Offset added to the fixed id base for the next tab; reset in setupTabs so the new children's
     * ids start at the base again.
     */
    private int tabIdCounter = 0;
    /**
     * Size of the tab list at the last setupTabs; getTabCount reports the child count instead.
     */
    protected int tabCount = 0;

    private boolean smoothScroll = true;
    /**
     * Running scroll animation, used only when no pager is bound; cancelled before a new one
     * starts and on detach.
     */
    private ValueAnimator scrollAnimator;

    private OnClickTabListener onClickTabListener;

    protected int footerColor;
    protected ColorStateList textColor;
    protected float textSizeNormal;
    protected float textSizeSelected;
    protected float footerLineHeight;
    protected float footerTriangleHeight;

    public TitleIndicator(Context context) {
        super(context);
    }

    /**
     * Focusable so that focus landing on the strip itself can be passed on to the selected tab in
     * onFocusChange.
     */
    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);
        setOnFocusChangeListener(this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleable.AppTitleIndicator);

        footerColor = typedArray.getColor(AppResources.Styleable.AppTitleIndicator_footerColor, 0xffffc445);
        textColor = typedArray.getColorStateList(AppResources.Styleable.AppTitleIndicator_textColor);

        textSizeNormal = typedArray.getDimension(AppResources.Styleable.AppTitleIndicator_textSizeNormal, 0);
        // Selected size defaults to the normal size, so without this attribute selection does not
        // change the text size.
        textSizeSelected = typedArray.getDimension(AppResources.Styleable.AppTitleIndicator_textSizeSelected, textSizeNormal);
        // getDimension defaults are raw pixel values: 4 px for the line and 10 px for the
        // triangle.
        footerLineHeight = typedArray.getDimension(AppResources.Styleable.AppTitleIndicator_footerLineHeight, 4);
        footerTriangleHeight = typedArray.getDimension(AppResources.Styleable.AppTitleIndicator_footerTriangleHeight, 10);
        typedArray.recycle();

    }

    /**
     * Falls back to "title N" when the list is null or too short, e.g. position 3 of a two-item
     * list gives "title 3".
     */
    private String getTabTitle(int position) {
        String title = "title " + position;
        if (tabs != null && tabs.size() > position) {
            title = tabs.get(position).getName();
        }
        return title;
    }

    private int getTabIcon(int position) {
        if (tabs != null && tabs.size() > position) {
            return tabs.get(position).getIcon();
        }
        return 0;
    }

    private boolean hasTabTips(int position) {
        if (tabs != null && tabs.size() > position) {
            return tabs.get(position).getHasTips();
        }
        return false;
    }

    /**
     * Invalidates so the indicator is redrawn at the new offset.
     */
    private void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
        invalidate();
    }

    public void setOnClickTabListener(OnClickTabListener onClickTabListener) {
        this.onClickTabListener = onClickTabListener;
    }

    /**
     * Clears old children and resets the id counter and displayedPage to -1, so the following
     * selectTab for currTabIndex is never skipped as "already selected". tabList must be non-null
     * because its size is read directly.
     */
    public void setupTabs(int currTabIndex, List<TabInfo> tabList, ViewPager viewPager) {
        removeAllViews();
        tabIdCounter = 0;
        displayedPage = -1;

        this.viewPager = viewPager;
        this.tabs = tabList;
        tabCount = tabs.size();

        for (int i = 0; i < tabCount; i++) {
            addTab(i, getTabTitle(i), getTabIcon(i), hasTabTips(i));
        }

        // Selects without animation; with a pager this also calls setCurrentItem before the
        // listener below is registered.
        selectTab(currTabIndex, false);
        invalidate();

        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                    // Worked example: page 2, pager width 1080, margin 20, 300 px into the swipe
                    // gives 2 * 1100 + 300 = 2500.
                    setScrollPosition(position * (viewPager.getWidth() + viewPager.getPageMargin()) + offsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    // When the tab is already displayed selectTab returns false, so a selection
                    // begun by selectTab's own setCurrentItem stops here instead of looping.
                    selectTab(position, false);
                }
            });
        }
    }

    /**
     * index must name an existing child; its layout params are cast to LinearLayout's, made full
     * height and stripped of all margins.
     */
    public void setChildBackground(int index, int resId) {
        View view = getChildAt(index);
        view.setBackgroundResource(resId);

        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.height = LayoutParams.MATCH_PARENT;
        params.rightMargin = 0;
        params.bottomMargin = 0;
        params.topMargin = 0;
        params.leftMargin = 0;

        view.setLayoutParams(params);
    }


    protected void addTab(int position, String title, int resId, boolean hasTabTips) {
        View tabView = createTabView(position, this, title, resId, hasTabTips);
        // tab ids are offsets from a fixed base so onClick can recover the index
        tabView.setId(16776960 + tabIdCounter++);
        tabView.setOnClickListener(this);
        addView(tabView);
    }

    /**
     * selectTab expects each returned view to contain a TextView with id tab_title, which
     * updateTabTextSize resizes.
     */
    protected abstract View createTabView(int position, ViewGroup parent, String title, int resId, boolean hasTabTips);

    /**
     * Sets the index without touching any view, so a later selectTab for this index returns false.
     */
    public void setDisplayedPage(int page) {
        displayedPage = page;
    }

    public void setChangeOnClick(boolean changeOnClick) {
        this.changeOnClick = changeOnClick;
    }

    public boolean getChangeOnClick() {
        return changeOnClick;
    }

    /**
     * Hook for subclasses to veto a click; by default every index is allowed.
     */
    protected boolean canSelectTab(int index) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Recovers the position from the id set in addTab, e.g. the third tab's id is base + 2,
        // giving index 2.
        int index = v.getId() - 16776960;
        if (!canSelectTab(index)) {
            return;
        }

        // The listener hears only clicks that changed the selection; clicking the current tab does
        // nothing.
        if (selectTab(index, true) && onClickTabListener != null) {
            onClickTabListener.onTabClick(index);
        }
    }

    public int getTabCount() {
        return getChildCount();
    }

    /**
     * Returns false for an index outside the children or equal to displayedPage; true after the
     * selection has moved.
     */
    public synchronized boolean selectTab(int index, boolean animate) {
        if (!(index >= 0 && index < getTabCount()) || displayedPage == index)
            return false;

        // On the first selection displayedPage is -1 and getChildAt returns null, so the old-tab
        // step is skipped.
        View oldTab = this.getChildAt(displayedPage);
        if (oldTab != null) {
            oldTab.setSelected(false);
            updateTabTextSize(oldTab, false);
        }

        // Uses this view's width, not the pager's; going from tab 1 to tab 3 at width 1080
        // animates 1080 to 3240.
        int oldScrollPosition = displayedPage * getWidth();
        displayedPage = index;

        View newTab = this.getChildAt(displayedPage);
        newTab.setSelected(true);
        updateTabTextSize(newTab, true);

        // With a pager, the pager's page change listener drives scrollPosition; the local
        // animation runs only without one and when animate is true.
        if (viewPager != null) {
            viewPager.setCurrentItem(displayedPage, smoothScroll);
        } else if (animate) {
            // Cancels a running animation so two animators never write scrollPosition at once.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }

            scrollAnimator = ValueAnimator.ofInt(oldScrollPosition, displayedPage * getWidth());
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setScrollPosition((Integer) animation.getAnimatedValue());
                }
            });
            scrollAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    scrollAnimator = null;
                }

                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }
            });
            scrollAnimator.setDuration(200);
            scrollAnimator.start();
        }
        invalidate();
        return true;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    private void updateTabTextSize(View tab, boolean isSelected) {
        TextView text = (TextView) tab.findViewById(AppResources.Id.tab_title);
        // Pixel units because both sizes were read with getDimension, which returns pixels.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, isSelected ? textSizeSelected : textSizeNormal);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on the strip itself is handed to the selected tab's view.
        if (v == this && hasFocus && getTabCount() > 0) {
            getChildAt(displayedPage).requestFocus();
            return;
        }
        if (hasFocus) {
            int i = 0;
            int numTabs = getTabCount();

            // A focused view that is one of the tab children selects that tab without animation.
            while (i < numTabs) {
                if (getChildAt(i) == v) {
                    selectTab(i, false);
                    break;
                }
                i++;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Before any scroll event has set an offset, seeds it from the selected page, e.g. page 2
        // at width 1080 with no pager margin gives 2160.
        if (scrollPosition == 0 && displayedPage != 0) {
            int width = getWidth();
            int viewPagerMargin = viewPager != null ? viewPager.getPageMargin() : 0;
            scrollPosition = (width + viewPagerMargin) * displayedPage;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation when the view leaves the window, so it does not keep updating a
        // detached view.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    /**
     * Called from onClick only after a click has changed the selection.
     */
    public interface OnClickTabListener {
        void onTabClick(int position);
    }
}
