// Stand-in for kHRYSTAL CircleRecyclerView (a source module, never published to any registry):
// CircularHorizontalMode, the mode that lays the children of a horizontal list along an arc, with the
// Builder of the app's copy of the library. The further a child is from the centre, the more it is
// turned, lowered along the circle (by up to circleOffset px) and shrunk.
package me.khrystal.library.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CircularHorizontalMode implements ItemViewMode {
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private final int circleOffset;
    private final float scalingRatio;
    private final float translationRatio;

    private CircularHorizontalMode(int circleOffset, float scalingRatio, float translationRatio) {
        this.circleOffset = circleOffset;
        this.scalingRatio = scalingRatio;
        this.translationRatio = translationRatio;
    }

    @Override
    public void applyToView(View v, RecyclerView parent) {
        float halfWidth = v.getWidth() * 0.5f;
        float parentHalfWidth = parent.getWidth() * 0.5f;
        float offCentre = parentHalfWidth - halfWidth - v.getLeft();

        v.setPivotY(0.0f);
        v.setPivotX(halfWidth);
        v.setRotation(-offCentre * 0.05f);
        v.setTranslationY((float) (1 - Math.cos(offCentre * translationRatio * DEG_TO_RAD)) * circleOffset);
        float scale = Math.max(0f, 1.0f - Math.abs(offCentre) * scalingRatio);
        v.setScaleX(scale);
        v.setScaleY(scale);
    }

    public static class Builder {
        private int circleOffset = 500;
        private float scalingRatio = 0.001f;
        private float translationRatio = 0.09f;

        public Builder setCircleOffset(int circleOffset) {
            this.circleOffset = circleOffset;
            return this;
        }

        public CircularHorizontalMode build() {
            return new CircularHorizontalMode(circleOffset, scalingRatio, translationRatio);
        }
    }
}
