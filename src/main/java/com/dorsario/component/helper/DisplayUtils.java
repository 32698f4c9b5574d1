/*
 * Static helpers for hiding and showing the soft keyboard, checking whether an editor accepts
 * input, starting a service, and converting dp to pixels. The hide methods all go through
 * hideKeyboardFromView, which works from the focused view's window token.
 */
package com.dorsario.component.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DisplayUtils {

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity act) {
        hideKeyboardOfFocus(act, false);
    }

    public static void hideKeyboardOfFocus(Activity act, boolean clearFocus){
        View focus = act.getCurrentFocus();
        // When nothing has focus, the view is null and no call to the input method manager is
        // made.
        hideKeyboardFromView(act, focus, clearFocus);
    }

    public static void hideKeyboardFromView(Activity act, View input, boolean clearFocus) {
        if (input != null) {
            if(clearFocus) {
                input.clearFocus();
            }
            InputMethodManager inputManager = (InputMethodManager) act.getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hiding works on the window that holds the view, so any view in that window can be
            // passed in.
            inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    /**
     * 判断键盘是否打开
     */
    public static boolean isKeyboardOpen(Context context) {
        InputMethodManager tmpInputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This reports whether the input method is connected to an editor that accepts text, which
        // is used here as the test for an open keyboard.
        return tmpInputMethodManager.isAcceptingText();
    }

    /**
     * 切换软键盘后为指定视图弹出软键盘
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is toggled before the explicit show request for the given view.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        inputMethodManager.showSoftInput(view, 0);
    }

    public static void startServiceCompat(Context context , Intent intent){
        // From API level 26, the service is started as a foreground service.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Toasts go to the middle of the screen while the soft keyboard is open, where the keyboard
     * cannot cover them.
     */
    public static boolean shouldCenterToast(Context context) {
        return isKeyboardOpen(context);
    }

    public static void hideSoftInput(Activity act) {
        hideKeyboard(act);
    }

    /**
     * Puts the screen back to its resting state before a retry: the keyboard is hidden and focus
     * cleared.
     */
    public static void reset(Activity act) {
        hideKeyboardOfFocus(act, true);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel, e.g. 3dp at density 1.5 gives 4.5, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static void startService(Context context, Intent intent) {
        startServiceCompat(context, intent);
    }
}
