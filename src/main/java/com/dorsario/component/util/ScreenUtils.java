/*
 * Static helpers that forward each call unchanged to DensityUtils, so both classes share one
 * source for screen size and dp conversion.
 */
package com.dorsario.component.util;

import android.content.Context;

import com.dorsario.component.helper.DensityUtils;

/**
 * Screen size in pixels and dp conversion.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return DensityUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DensityUtils.getScreenHeight(context);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
