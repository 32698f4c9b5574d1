/*
 * Forwards each size change of this LinearLayout to a single optional listener after the
 * superclass has handled it; setting a new listener replaces the old one, and null turns
 * forwarding off.
 */
package com.dorsario.lock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLinearLayout extends LinearLayout {

    private OnLayoutResizeListener layoutResizeListener;

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Annotated for HONEYCOMB, the API level that added this three-argument LinearLayout
     * constructor.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ResizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLayoutResizeListener(OnLayoutResizeListener listener) {
        layoutResizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != layoutResizeListener) {
            layoutResizeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * On first layout the old width and height passed here are 0.
     */
    public interface OnLayoutResizeListener {

        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
