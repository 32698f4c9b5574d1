/*
 * Draws a pad of three columns and four rows of circled digits on one canvas and maps touches back
 * to cells, with no child views. digitAt is the single mapping from cell to digit, and both onDraw
 * and onTouchEvent use it, so drawing and hit-testing agree. A press highlights the key under the
 * finger. The listener hears the digit only when the finger lifts on the same key it went down on.
 */
package com.dorsario.lock.setting.securitysetting.number.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A phone-style number pad: 1 to 9 in three rows, 0 centred in the fourth. A tap on a digit is
 * reported to the listener.
 */
public class NumericKeyboard extends View {

    /** Told which digit was tapped. */
    public interface OnNumberClickListener {
        void onNumberClick(int num);
    }

    private static final int COLUMNS = 3;
    private static final int ROWS = 4;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnNumberClickListener onNumberClickListener;
    /**
     * Digit under the finger since ACTION_DOWN, or -1 for none; it decides which circle is filled.
     */
    private int pressedKey = -1;

    public NumericKeyboard(Context context) {
        this(context, null);
    }

    public NumericKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(28 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(density);
        circlePaint.setColor(Color.WHITE);
    }

    public void setOnNumberClick(OnNumberClickListener listener) {
        this.onNumberClickListener = listener;
    }

    /**
     * The digit at a cell, or -1 for the empty cells beside 0.
     */
    private static int digitAt(int row, int column) {
        if (row < 3) {
            // Row by row: row 1, column 2 gives 1 * 3 + 2 + 1 = 6.
            return row * COLUMNS + column + 1;
        }
        // In the fourth row, only the middle cell holds 0.
        return column == 1 ? 0 : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without a height limit the height is width * 4 / 3, which keeps cells square: a 900-px
        // width gives 1200 px.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width * ROWS / COLUMNS : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        // Radius is 0.38 of the shorter cell side, which leaves a gap between circles: a 300 x 300
        // cell gets radius 114.
        float radius = Math.min(cellWidth, cellHeight) * 0.38f;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                int digit = digitAt(row, column);
                if (digit < 0) {
                    continue;
                }
                float cx = cellWidth * column + cellWidth / 2;
                float cy = cellHeight * row + cellHeight / 2;
                // The pressed key gets a translucent filled circle with alpha 80 of 255; the other
                // keys get an opaque ring.
                circlePaint.setStyle(digit == pressedKey ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
                circlePaint.setAlpha(digit == pressedKey ? 80 : 255);
                canvas.drawCircle(cx, cy, radius, circlePaint);
                // ascent is negative, so shifting down by half of descent + ascent centres the
                // glyph vertically on cy.
                canvas.drawText(String.valueOf(digit), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Truncation maps small negative coordinates to 0. Larger overshoots fall outside the grid
        // and are turned into -1 below.
        int column = (int) (event.getX() / (getWidth() / (float) COLUMNS));
        int row = (int) (event.getY() / (getHeight() / (float) ROWS));
        int digit = column >= 0 && column < COLUMNS && row >= 0 && row < ROWS ? digitAt(row, column) : -1;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedKey = digit;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap counts only if the finger lifts on the key it pressed: sliding from 5 to 6
                // reports nothing.
                if (digit >= 0 && digit == pressedKey && onNumberClickListener != null) {
                    onNumberClickListener.onNumberClick(digit);
                }
                pressedKey = -1;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedKey = -1;
                invalidate();
                return true;
        }
        // Every event is consumed so the whole gesture stays with this view. Moves do not change
        // the pressed key.
        return true;
    }
}
