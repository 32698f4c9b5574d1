/*
 * Draws a grid of small cell images as a preview of a gesture pattern. Each cell whose number
 * appears in the path string gets the filled image, and every other cell gets the hollow one. The
 * two-argument constructor loads both drawables and sizes the cells by screen density. onMeasure
 * reports the grid size from those values, and setPath stores a new path and asks for a redraw
 * through onDraw.
 */
package com.dorsario.lock.setting.securitysetting.gesture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dorsario.component.helper.DensityUtils;
import com.dorsario.lock.lite.R;

/**
 * 手势密码的样本（包含实心图片和空心图片）
 */
public class LockIndicator extends View {
    /**
     * Cells are numbered from 1 to rows*columns, row by row. A cell counts as selected if its
     * number occurs anywhere in this string, whatever the order or repeats.
     */
    private String path; // 画线的轨迹

    private int rows = 3, columns = 3; // 内部点的行、列数
    private int cellHeight = 40, cellWidth = 40; // 内部点的高度、宽度
    private int rowGap = 5, columnGap = 5; // 内部点的行、列间距
    private int strokeWidth = 3; // 线的宽度

    private Paint paint = null;
    private Drawable normalDrawable = null; // 空心图片
    private Drawable selectedDrawable = null; // 实心图片


    /**
     * Size is the cells plus the gaps between them, with no outer margin. For 3 columns of 30 px
     * with 7 px gaps, the width is 3*30 + 2*7 = 104.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (selectedDrawable != null) {
            setMeasuredDimension(columns * cellWidth + columnGap
                            * (columns - 1),
                    rows * cellHeight + rowGap * (rows - 1));
        }
    }

    /**
     * This constructor leaves paint and both drawables null, so onDraw returns at once for views
     * built this way.
     */
    public LockIndicator(Context context) {
        super(context);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // 实例化画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // 获取空心图片和实心图片
        normalDrawable = getResources().getDrawable(
                R.drawable.bg_gesture_preview_air);
        selectedDrawable = getResources().getDrawable(
                R.drawable.bg_gesture_preview_real);

        // 计算宽高等信息
        if (selectedDrawable != null) {
            // Gaps are a quarter of the cell size using integer division, so a 30 px cell gives 7
            // px gaps.
            cellHeight =  DensityUtils.dip2px(getContext(), 10.0F);
            cellWidth = cellHeight;

            rowGap = cellHeight / 4;
            columnGap = cellWidth / 4;


            // Bounds start at the origin because onDraw translates the canvas to each cell before
            // drawing.
            selectedDrawable.setBounds(0, 0, cellHeight, cellWidth);
            normalDrawable.setBounds(0, 0, cellHeight, cellWidth);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selectedDrawable == null || normalDrawable == null)
            return;

        int left, top;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                paint.setColor(Color.BLACK);
                left = j * cellWidth + j * columnGap;
                top = i * cellHeight + i * rowGap;

                // save and restore undo the translate, so each cell's offset is measured from the
                // view origin instead of adding up across cells.
                canvas.save();
                canvas.translate(left, top);

                // Cell numbers run row-major from 1. Row 1, column 2 gives 1*3 + 2 + 1 = 6.
                String sequence = String.valueOf(i * columns + (j + 1));

                if (!TextUtils.isEmpty(path)) {
                    if (path.indexOf(sequence) == -1) { // 空心图片
                        normalDrawable.draw(canvas);
                    } else {// 实心图片
                        selectedDrawable.draw(canvas);
                    }
                } else {
                    normalDrawable.draw(canvas);
                }

                canvas.restore();
            }
        }

    }

    /**
     * invalidate schedules onDraw so the preview shows the new path.
     */
    public void setPath(String path) {
        this.path = path;
        invalidate();
    }
}
