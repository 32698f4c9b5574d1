/*
 * Custom view that draws a row of page dots for a ViewPager and slides a highlight across them as
 * pages scroll. setViewPager registers it as the pager's page-change listener. onPageScrolled
 * stores the page index, wrapped by the count, and the fractional offset, then invalidates so
 * onDraw places the highlight that many spacings from the row's left edge. The count comes from
 * setReallyCount once that is called, otherwise from the pager's adapter. Two drawables are used
 * when both are set; otherwise rounded rectangles are painted in the styled colors.
 */
package com.dorsario.lock.service.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.dorsario.lock.R;

public class MorseIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;

    private float mRadius;

    private int reallyCount;

    private Paint normalPaint;
    private Paint selectedPaint;

    private Paint unselectedPaint;

    private RectF rect;

    private int normalColor;
    private int selectedColor;
    private int unselectedColor;

    private int dotSize;
    private int selectedSize;
    private int dotSpacing;

    private int mPosition;

    private float positionOffset;

    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    private Drawable extraDrawable;

    private int mGravity;

    private boolean reallyCountSet;

    public MorseIndicator(Context context) {
        this(context, null);
    }

    public MorseIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MorseIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor, attributes are not read, so paints, sizes and rect stay unset.
        if (!isInEditMode()) {
            initAttributes(context, attrs, defStyleAttr);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes are read by styleable index. Pixel defaults are dot size 6, selected width 24
        // and spacing 30.
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.MorseIndicator, defStyleAttr, 0);
        normalColor = styled.getColor(1, Color.WHITE);
        selectedColor = styled.getColor(2, Color.WHITE);
        unselectedColor = styled.getColor(3, Color.GRAY);
        dotSize = styled.getDimensionPixelOffset(4, 6);
        selectedSize = styled.getDimensionPixelSize(5, 24);
        dotSpacing = styled.getDimensionPixelOffset(6, 30);

        normalDrawable = styled.getDrawable(7);
        selectedDrawable = styled.getDrawable(8);
        extraDrawable = styled.getDrawable(9);

        mGravity = styled.getInteger(0, Gravity.CENTER);
        styled.recycle();

        // A corner radius of half the dot size makes the shapes round. With the defaults, normal
        // dots are 6×6 circles and the selected mark is a 24-wide, 6-tall pill.
        mRadius = dotSize / 2.0f;
        normalPaint = new Paint();
        normalPaint.setColor(normalColor);

        selectedPaint = new Paint();
        selectedPaint.setColor(selectedColor);

        unselectedPaint = new Paint();
        unselectedPaint.setColor(unselectedColor);

        rect = new RectF();
    }

    public void setViewPager(ViewPager viewPager) {
        // Switching pagers first detaches from the old one, and passing null only detaches. A
        // non-null pager must already have an adapter, because getCount reads it.
        if (viewPager != this.viewPager) {
            if (this.viewPager != null) {
                this.viewPager.removeOnPageChangeListener(this);
            }
            this.viewPager = viewPager;
        }
        if (viewPager != null) {
            if (this.viewPager.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }
            viewPager.addOnPageChangeListener(this);
            this.mPosition = viewPager.getCurrentItem();
        }
        invalidate();
    }

    public void setReallyCount(int count) {
        reallyCount = count;
        reallyCountSet = true;
    }

    public void setCurrentItem(int item) {
        this.mPosition = item;
        this.viewPager.setCurrentItem(item);
        if (reallyCountSet) {
            // The pager moves to the raw item, but the dot index wraps. For example, item 7 with a
            // real count of 3 highlights dot 1.
            mPosition %= reallyCount;
        }
    }

    private int getCount() {
        // Once reallyCount is set it takes priority, even when it is zero; without a pager the
        // count is 0.
        return reallyCountSet ? reallyCount : viewPager == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // For wrap_content, the width is one spacing per page plus padding, e.g. 4 pages × 30 =
        // 120 plus padding. Height is the dot size plus padding, and other modes keep the given
        // size.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = getCount() * dotSpacing + getPaddingLeft() + getPaddingRight();
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            height = dotSize + getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) {
            return;
        }
        int count = getCount();
        // With zero or one page nothing is drawn.
        if (count <= 1) {
            return;
        }
        if (normalDrawable != null && selectedDrawable != null) {
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;

            int nW = normalDrawable.getIntrinsicWidth();
            int nH = normalDrawable.getIntrinsicHeight();

            int sW = selectedDrawable.getIntrinsicWidth();
            int sH = selectedDrawable.getIntrinsicHeight();

            // The row is centred, and each drawable sits in the middle of its spacing-wide slot.
            // For example, width 200, count 4 and spacing 30 give left = 100 − 60 = 40 and slot
            // centres at 55, 85, 115 and 145.
            int left = cx - dotSpacing * count / 2;
            int top = cy - nH / 2;

            for (int i = 0; i < count; i++) {
                normalDrawable.setBounds(left + dotSpacing / 2 - nW / 2, top, left + dotSpacing / 2 + nW / 2, top + nH);
                normalDrawable.draw(canvas);
                left += dotSpacing;
            }

            // The selected drawable is shifted by spacing × (position + offset). At position 1
            // with offset 0.5 it sits 45 px right of the first slot, midway between the second and
            // third slots; the int cast truncates.
            left = (int) (cx - dotSpacing * count / 2 + dotSpacing * (mPosition + positionOffset));
            top = cy - sH / 2;
            selectedDrawable.setBounds(left + dotSpacing / 2 - sW / 2, top, left + dotSpacing / 2 + sW / 2, top + sH);
            selectedDrawable.draw(canvas);
            return;
        }

        float cx = getWidth() / 2.0f;
        // Here cy is the dots' top edge, not their centre, which centres dots of height dotSize
        // vertically.
        float cy = (getHeight() - dotSize) / 2.0f;

        float nX = cx - dotSpacing * count / 2.0f;
        for (int i = 0; i < count; i++) {
            rect.left = nX + dotSpacing / 2.0f - mRadius;
            rect.right = nX + dotSpacing / 2.0f + mRadius;
            rect.top = cy;
            rect.bottom = cy + dotSize;
            canvas.drawRoundRect(rect, mRadius, mRadius, normalPaint);
            nX += dotSpacing;
        }

        // The selected mark is drawn last, over the normal dots. It is selectedSize wide but only
        // dotSize tall, using the same corner radius.
        float sX = cx - dotSpacing * count / 2.0f + dotSpacing * (mPosition + positionOffset);
        rect.left = sX + dotSpacing / 2.0f - selectedSize / 2.0f;
        rect.right = sX + dotSpacing / 2.0f + selectedSize / 2.0f;
        rect.top = cy;
        rect.bottom = cy + dotSize;
        canvas.drawRoundRect(rect, mRadius, mRadius, selectedPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Taking the position modulo the count maps a pager with more pages than dots back onto
        // the dots, while the 0-to-1 offset drives the slide.
        mPosition = position % getCount();
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
