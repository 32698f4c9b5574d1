/*
 * Adapts an IndicatorLayout to the animator library's Update callback, passing each update's page
 * and position unchanged to the layout's transformPage; instances come only from create.
 */
package com.dorsario.component.tab;

import android.view.View;

import com.github.florent37.viewanimator.AnimationListener;

final class IndicatorPageTransformer implements AnimationListener.Update {
    private final IndicatorLayout layout;

    private IndicatorPageTransformer(IndicatorLayout layout) {
        this.layout = layout;
    }

    public static AnimationListener.Update create(IndicatorLayout layout) {
        return new IndicatorPageTransformer(layout);
    }

    @Override
    public void update(View page, float position) {
        layout.transformPage(page, position);
    }
}
