/*
 * Colours the status bar with a colour darkened by an alpha amount. From Lollipop on, the window's
 * status bar colour is set directly. On KitKat, the bar is made translucent and a view of
 * status-bar height is laid over it, and the content root is made to fit system windows so it sits
 * below that view. Earlier versions are left unchanged.
 */
package com.dorsario.component.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StatusBarUtils {

    /**
     * 设置沉浸式状态栏
     */
    public static void setStatusBarColor2(Activity activity ,int color) {
        // Uses a fixed alpha of 112, which keeps roughly 56% of each colour channel.
        setStatusBarColorWithAlpha(activity , color , 112);
    }

    public static void setStatusBarColorWithAlpha(Activity activity ,int color , int alpha){
        // 5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Drawing the system bar backgrounds must be enabled, and the translucent flag
            // cleared, for setStatusBarColor to take effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(blendColorAlpha(color , alpha));
            // 4.4以上
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusBarView = createStatusBarView(activity, color , alpha);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(statusBarView);
            // Without this, the first content view would lay out under the added status bar view.
            setContentFitsSystemWindows(activity);
        }
    }

    private static View createStatusBarView(Activity activity, int color , int alpha) {
        // 绘制一个和状态栏一样高的矩形，并添加到视图中
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(blendColorAlpha(color , alpha));
        return statusBarView;
    }

    private static void setContentFitsSystemWindows(Activity activity) {
        // 设置根布局的参数
        ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        rootView.setFitsSystemWindows(true);
        rootView.setClipToPadding(true);
    }

    private static int getStatusBarHeight(Context context) {
        // 获得状态栏高度
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    private static int blendColorAlpha(int color, int alpha) {
        // Mixes the colour toward black: each channel keeps 1 - alpha/255 of its value, e.g. with
        // alpha 112 a red channel of 255 becomes 143, and the result is always fully opaque.
        float a = alpha / 255.0f;
        float blendA = 1 - a;

        float r = (float) Color.red(color);
        float g = (float) Color.green(color);
        float b = (float) Color.blue(color);
        int blendR = (int) (r * blendA + 0.5);
        int blendG = (int) (g * blendA + 0.5);
        int blendB = (int) (b * blendA + 0.5);

        return (0xFF << 24) | (blendR << 16) | (blendG << 8) | blendB;
    }


}
