/*
 * Lays out list items along a half circle. Each item's angle, from -90 to 90 degrees, gives its
 * position on a circle of radius 0.8 times the offset, and the angle is stored as the view's
 * rotation, which getItemAngle reads back.
 */
package com.dorsario.lock.pass.view;

import android.content.Context;
import android.view.View;

import com.dorsario.lock.pass.view.circlelayoutmanager.CustomLayoutManager;

public class CircleLayoutManager extends CustomLayoutManager {

    private int radius;
    private static float maxRotation = 15;
    private static int itemSpacing = 10;

    public CircleLayoutManager(Context context) {
        super(context);
    }

    public CircleLayoutManager(Context context, boolean reverseLayout, int offset) {
        super(context, reverseLayout);
        // Example: offset 480 gives radius 384 and 20 degrees between items; angle 90 places an
        // item at left 384, top 384, and angle 0 places it at left 0, top 0.
        radius = (int)(offset * 0.8);
        // itemSpacing is static, so this overwrites the spacing for every instance.
        itemSpacing = offset / 24;
    }

    @Override
    protected float getIntervalAngle() {
        return itemSpacing;
    }

    @Override
    protected void setUp() {
    }

    @Override
    protected float getMaxAngle() {
        return 90;
    }

    @Override
    protected float getMinAngle() {
        return -90;
    }

    @Override
    protected int computeItemLeft(float angle) {
        return (int) (radius * Math.cos(Math.toRadians(90 - angle)));
    }

    @Override
    protected int computeItemTop(float angle) {
        return (int) (radius - radius * Math.sin(Math.toRadians(90 - angle)));
    }


    @Override
    protected void applyItemProperty(View view, float angle) {
        view.setRotation(angle);
    }

    @Override
    protected float getItemAngle(View view) {
        return view.getRotation();
    }

    @Override
    protected float getMaxRotation() {
        return maxRotation;
    }
}
