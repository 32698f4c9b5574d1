package com.dorsario.component.tab;

import android.view.View;

import com.c.a.a.b.c;

/**
 * Holds no transform logic of its own. Every call goes to IndicatorLayout.transformPage, and
 * instances come only from create.
 */
final class IndicatorPageTransformer implements c {
    private final IndicatorLayout layout;

    private IndicatorPageTransformer(IndicatorLayout layout) {
        this.layout = layout;
    }

    public static c create(IndicatorLayout layout) {
        return new IndicatorPageTransformer(layout);
    }

    @Override
    public void d(View page, float position) {
        layout.transformPage(page, position);
    }
}
