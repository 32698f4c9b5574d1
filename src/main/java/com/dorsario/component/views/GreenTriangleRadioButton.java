/*
 * Draws the normal radio button and then, only while it is checked, fills a triangle centered on
 * the bottom edge, so a group of these reads as tabs with the selected one marked.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

/**
 * A tab-like RadioButton that marks its checked state with a small green triangle pointing up at
 * the middle of its bottom edge.
 */
public class GreenTriangleRadioButton extends RadioButton {
    private static final int TRIANGLE_COLOR = 0xff3fb837;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Half the triangle's base and also its height: 6 dp converted to pixels once in the
     * constructor. On a density of 2 this gives 12 px, so the base is 24 px wide.
     */
    private final float triangleSize;

    public GreenTriangleRadioButton(Context context) {
        this(context, null);
    }

    public GreenTriangleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(TRIANGLE_COLOR);
        paint.setStyle(Paint.Style.FILL);
        triangleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The triangle is drawn after super so that it sits on top of the button's own content.
        super.onDraw(canvas);
        if (isChecked()) {
            float cx = getWidth() / 2f;
            float bottom = getHeight();
            // The one Path is reused on every draw, so it is cleared before the three corners are
            // added.
            path.reset();
            path.moveTo(cx - triangleSize, bottom);
            path.lineTo(cx + triangleSize, bottom);
            path.lineTo(cx, bottom - triangleSize);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
