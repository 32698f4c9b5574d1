/*
 * Static view helpers for scaling a view's layout size, working out an image's height when it is
 * fitted to the screen width, applying size, style or colour spans to TextView text, and checking
 * whether this app's task is on top.
 */
package com.dorsario.component.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.List;

/**
 * View工具
 *
 */
public class ViewUtils {

    /**
     * 缩放视图
     */
    public static void scaleView(final View view, final float scale) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A zero size means the view has not been laid out yet, so scaling waits for the first
        // global layout pass.
        if (width * height <= 0) {
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // The listener removes itself at once, so the scaling runs a single time
                    // instead of on every layout pass.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);// 移除视图监听器
                    ViewGroup.LayoutParams p = view.getLayoutParams();
                    p.width = (int) (scale * view.getWidth());
                    p.height = (int) (scale * view.getHeight());
                    view.setLayoutParams(p);
                }
            });
        } else {
            ViewGroup.LayoutParams p = view.getLayoutParams();
            p.width = (int) (scale * width);
            p.height = (int) (scale * height);
            view.setLayoutParams(p);
        }
    }

    public static int getScaledHeight(Context ctx, int resId){
        BitmapFactory.Options option = new BitmapFactory.Options();

        // Only the bounds are decoded, so no pixel memory is allocated.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(ctx.getResources(), resId, option);

        int w = option.outWidth;
        int h = option.outHeight;

        // 按屏幕宽度等比缩放后的高度，四舍五入
        int s = 2* ctx.getResources().getDisplayMetrics().widthPixels ;
        // Rounded integer form of screenWidth*h/w, e.g. a 540x300 image on a 1080-pixel screen
        // gives (2160*300+540)/1080 = 600.
        h = (s*h + w)/(2*w);

        return h;
    }
    public static void setSpanSizeAndStyle(TextView txt, String content, int start, int end, int sizeDp, int style) {
        SpannableString span = new SpannableString(content);
        // The true flag makes the size count in dp rather than pixels.
        span.setSpan(new AbsoluteSizeSpan(sizeDp, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt.setText(span);
    }

    public static void colorText(TextView view, String content, int start, int end) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
        ssb.setSpan(fcs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(ssb);
    }

    public static void setSpanSize(TextView txt, String content, int start, int end, int sizeDp) {
        setSpanSizeAndStyle(txt, content, start, end, sizeDp, Typeface.NORMAL);
    }

    public static void setDefaultSizeSpan(TextView txt, String content, int start, int end) {
        // 30dp, normal style.
        setSpanSize(txt, content, start, end, 30);
    }

    public static void highlightToEnd(TextView txt, String content, int start) {
        setDefaultSizeSpan(txt, content, start, content.length());
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        // Compares the package of the top activity in the most recent task with this app's
        // package; an empty task list counts as not in the foreground.
        return !taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        ViewUtils.enabled = enabled;
    }

}
