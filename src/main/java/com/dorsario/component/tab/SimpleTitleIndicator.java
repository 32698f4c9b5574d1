/*
 * Builds a row of equal-width tabs for a pager and paints a footer line that slides under them. It
 * plugs into TitleIndicator through the overridden hooks. createTabView builds each tab's view,
 * and canSelectTab routes the choice through onTabClick. onClick answers a tap on the shown tab
 * itself and otherwise defers to the base class with handlingClick raised. dispatchDraw reads the
 * inherited scrollPosition, displayedPage, tabCount and viewPager fields to place the line on
 * every frame.
 */
package com.dorsario.component.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.component.AppResources;

import java.util.List;

/**
 * Equal-width text tabs (with an optional icon above the text) and a footer line under the shown
 * tab that follows the pager while it scrolls.
 */
public class SimpleTitleIndicator extends TitleIndicator {
    /**
     * One paint is reused for every draw, and only its colour is set per frame.
     */
    private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTabReselectedListener onTabReselectedListener;
    /**
     * Set only around super.onClick and reset in a finally, so an exception there cannot leave it
     * at true.
     */
    private boolean handlingClick;

    public SimpleTitleIndicator(Context context) {
        super(context);
        init();
    }

    public SimpleTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // Defaults apply only while the inherited sizes are still zero. For example, 15sp at a
        // scaled density of 2 gives 30 px for both normal and selected text.
        if (textSizeNormal == 0) {
            textSizeNormal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
            textSizeSelected = textSizeNormal;
        }
        // The footer is 4 px high unless a height is already set, and dispatchDraw uses the value
        // as pixels.
        if (footerLineHeight == 0) {
            footerLineHeight = 4;
        }
    }

    /**
     * Same as setupTabs.
     */
    public void setupWithTabs(int currTabIndex, List<TabInfo> tabList, ViewPager viewPager) {
        setupTabs(currTabIndex, tabList, viewPager);
    }

    /**
     * Same as setupTabs.
     */
    public void setup(int currTabIndex, List<TabInfo> tabList, ViewPager viewPager) {
        setupTabs(currTabIndex, tabList, viewPager);
    }

    /**
     * Same as setupTabs.
     */
    public void bindViewPager(int currTabIndex, List<TabInfo> tabList, ViewPager viewPager) {
        setupTabs(currTabIndex, tabList, viewPager);
    }

    /**
     * Whether a tab with this index exists.
     */
    public boolean hasTab(int index) {
        // The valid range is 0 to getTabCount() - 1, so negatives and the count itself return
        // false.
        return index >= 0 && index < getTabCount();
    }

    @Override
    protected View createTabView(int position, ViewGroup parent, String title, int resId, boolean hasTabTips) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        // resId 0 means no icon, so only the title is added.
        if (resId != 0) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(resId);
            // Duplicate parent state lets the icon and the title follow the tab's pressed and
            // selected state for their drawables and colour lists.
            icon.setDuplicateParentStateEnabled(true);
            tab.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        TextView text = new TextView(getContext());
        text.setId(AppResources.Id.tab_title);
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        text.setDuplicateParentStateEnabled(true);
        // Pixel units, because textSizeNormal already holds a pixel value.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        if (textColor != null) {
            text.setTextColor(textColor);
        }
        tab.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (hasTabTips) {
            // A small dot beside the title marks a tab with news.
            View dot = new View(getContext());
            dot.setBackgroundColor(0xffff3b30);
            // A 6dp square, for example 12 px at density 2.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            tab.addView(dot, new LinearLayout.LayoutParams(size, size));
        }
        // Width 0 with weight 1 splits the strip evenly, so each tab is getWidth() / tabCount
        // wide, the same width dispatchDraw uses for the line.
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return tab;
    }

    /**
     * Called before a tapped tab is selected. Returning false keeps the current tab.
     */
    protected boolean onTabClick(int position) {
        // The default accepts every tap, and subclasses override this to veto one.
        return true;
    }

    @Override
    protected boolean canSelectTab(int index) {
        return onTabClick(index);
    }

    @Override
    public void onClick(View v) {
        // The tab index is the tapped view's id less a fixed offset.
        int index = v.getId() - 16776960;
        // A tap on the tab already shown goes only to the reselect listener. It never reaches the
        // base handler, so there is no canSelectTab check and no page change.
        if (index == displayedPage) {
            if (onTabReselectedListener != null) {
                onTabReselectedListener.onTabReselected(index);
            }
            return;
        }
        // Raised for the whole of super.onClick, so listeners called during it can tell the change
        // came from a tap. TabFragmentActivity.onTabChanged reads it.
        handlingClick = true;
        try {
            super.onClick(v);
        } finally {
            handlingClick = false;
        }
    }

    /**
     * True while a tab tap is being handled, so page listeners can tell a tap from a swipe.
     */
    public boolean isHandlingClick() {
        return handlingClick;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.onTabReselectedListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn with no tabs, which also avoids dividing by zero below, or while
        // footerColor is 0.
        if (tabCount == 0 || footerColor == 0) {
            return;
        }
        // The line is one tab wide; scrollPosition counts pager pixels, scaled to this strip.
        float tabWidth = getWidth() / (float) tabCount;
        // One pager page spans the pager's width plus its page margin. Without a pager, the
        // strip's own width is used.
        float pageWidth = viewPager != null ? viewPager.getWidth() + viewPager.getPageMargin() : getWidth();
        // Example: a 1080 px strip with 3 tabs gives tabWidth 360. With a 1080 px pager, no margin
        // and scrollPosition 1620 (halfway to the third page), left is 1620 * 360 / 1080 = 540.
        // While the page width is 0 (not laid out yet), the line sits at displayedPage * tabWidth.
        float left = pageWidth > 0 ? scrollPosition * tabWidth / pageWidth : displayedPage * tabWidth;
        footerPaint.setColor(footerColor);
        // The rect covers the bottom footerLineHeight px of the strip.
        canvas.drawRect(left, getHeight() - footerLineHeight, left + tabWidth, getHeight(), footerPaint);
    }

    /**
     * Notified when the tab already shown is tapped again.
     */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }
}
