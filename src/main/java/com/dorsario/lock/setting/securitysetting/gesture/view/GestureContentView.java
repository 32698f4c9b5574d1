/*
 * Builds a square pad of nine ImageViews, one per cell of a 3 x 3 grid a third of the screen wide,
 * and pairs it with a GestureDrawline. The drawing layer gets the same GesturePoint list, so its
 * hit-testing and drawing use the bounds computed here. The constructor fixes every point's bounds
 * before layout, and onMeasure and onLayout then size and place each child to match its point.
 * setParentView puts both views on screen, the pad first and the drawing layer over it, and
 * resetAfterDelay passes through to the layer.
 */
package com.dorsario.lock.setting.securitysetting.gesture.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.setting.securitysetting.gesture.point.GesturePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The nine-point gesture pad: a 3 x 3 grid of points with the drawing layer over it. It fills the
 * width of the parent given to setParentView. When verifying, the trace is drawn only if the user
 * chose to show it.
 */
public class GestureContentView extends ViewGroup {

    private final List<GesturePoint> points = new ArrayList<>();
    private final GestureDrawline drawline;
    private final int blockWidth;

    /**
     * @param isVerify     true to check the gesture against passWord, false to set a new one
     * @param passWord     the saved password (MD5) when verifying
     */
    public GestureContentView(Context context, boolean isVerify, String passWord, GestureDrawline.GestureListener callBack) {
        super(context);
        // Cell size in pixels. On a 1080-px-wide screen each cell is 360, so the pad is 1080
        // square.
        blockWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
        // Each point is inset by a quarter cell on every side. With 360-px cells, a point spans
        // 90..270 within its cell, which is 180 px, the same as the blockWidth / 2 used in
        // onMeasure.
        int padding = blockWidth / 4;
        for (int i = 0; i < 9; i++) {
            ImageView image = new ImageView(context);
            // Child i is the image of point i, and onLayout relies on this order to pair
            // getChildAt(i) with points.get(i).
            addView(image);
            int row = i / 3;
            int column = i % 3;
            // Points are numbered row by row. For example, i = 5 gives row 1, column 2, so x runs
            // 810..990 and y runs 450..630 with 360-px cells. The point's own index is i + 1, so
            // indices run 1 to 9.
            GesturePoint point = new GesturePoint(column * blockWidth + padding, (column + 1) * blockWidth - padding,
                    row * blockWidth + padding, (row + 1) * blockWidth - padding, image, i + 1);
            point.setState(0);
            points.add(point);
        }
        // Setting a gesture always shows the trace. Verifying shows it only when the stored
        // draw-line preference is non-empty.
        boolean showTrace = !isVerify || !TextUtils.isEmpty(AppPreferences.getGestureDrawLine(context));
        drawline = new GestureDrawline(context, points, isVerify, passWord, showTrace, callBack);
    }

    /**
     * Adds the pad and its drawing layer to parent, as a square as wide as the screen.
     */
    public void setParentView(ViewGroup parent) {
        int width = blockWidth * 3;
        parent.addView(this, new LayoutParams(width, width));
        parent.addView(drawline, new LayoutParams(width, width));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < points.size(); i++) {
            GesturePoint point = points.get(i);
            getChildAt(i).layout(point.getLeftX(), point.getTopY(), point.getRightX(), point.getBottomY());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(blockWidth / 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(blockWidth / 2, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Clears the drawn gesture after delayMillis.
     */
    public void resetAfterDelay(long delayMillis) {
        drawline.clearDrawlineState(delayMillis);
    }
}
