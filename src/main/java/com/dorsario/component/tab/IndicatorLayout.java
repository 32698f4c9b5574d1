/*
 * Callback that receives each pager page together with its scroll position.
 */
package com.dorsario.component.tab;

import android.view.View;

/**
 * Receives the page transform callbacks that IndicatorPageTransformer forwards.
 */
public interface IndicatorLayout {
    void transformPage(View page, float position);
}
