/*
 * Forces a height from the width. With a positive ratio and a width bound from the parent,
 * onMeasure hands FrameLayout exact specs of the width and width × ratio; otherwise measuring is
 * left unchanged. The ratio comes from the fixedRatio attribute.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dorsario.lock.lite.R;

/**
 * A FrameLayout with a fixed shape: its height is its width times the ratio set by the fixedRatio
 * attribute or setRatio. A ratio of 0 (the default) leaves the size to the layout params.
 */
public class FixedLayout extends FrameLayout {
    /**
     * Zero or negative turns the fixed shape off.
     */
    private float ratio;

    public FixedLayout(Context context) {
        this(context, null);
    }

    public FixedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes the ratio stays 0.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedLayout);
            ratio = a.getFloat(R.styleable.FixedLayout_fixedRatio, 0f);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width has no usable size to derive from, so it falls back to normal
        // measuring. Under AT_MOST the full offered width is taken, not the content's width.
        if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Truncates; for example, width 1080 with ratio 0.5625 gives height 607.
            int height = (int) (width * ratio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
