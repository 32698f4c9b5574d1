/*
 * Static, process-wide app state. Version code and name come from PackageManager, falling back to
 * 0 and "" when the package cannot be found. Activities report themselves through
 * setCurrentActivity; both activity fields are weak references, so no Activity is kept alive.
 * topActivity changes only on a non-null set, so it outlives onPause. setForeground posts a
 * SessionEvent only on a change, and the exiting flag lets isBackgroundIgnored skip a move to the
 * background that the user caused.
 */
package com.dorsario.baselib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.event.SessionEvent;

import java.lang.ref.WeakReference;

/**
 * The app's version and its run state: which activity and page are in front, whether the app is in
 * the foreground, and whether the user is leaving it.
 */
public final class DeviceInfo {
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);
    private static volatile String currentPage;
    private static volatile boolean appExiting;
    /**
     * Null until the first setForeground, so that first call always posts, whichever value it
     * gets.
     */
    private static Boolean foreground;

    private DeviceInfo() {
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static int getAppVersionCode(Context context) {
        return getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 ask for no extra package data; only versionCode and versionName are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Set to the activity in onResume and to null in onPause. While it is null no activity of the
     * app is resumed.
     */
    public static synchronized void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        if (activity != null) {
            topActivity = new WeakReference<>(activity);
        }
    }

    public static synchronized Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * The activity resumed last, also while it is paused (e.g. under a dialog of another app),
     * unless it is finishing or has been collected; null otherwise.
     */
    public static synchronized Activity getTopActivity() {
        Activity activity = topActivity.get();
        // A finishing activity gives null even while its reference is still set, so callers never
        // get one that is about to close.
        return activity != null && !activity.isFinishing() ? activity : null;
    }

    public static void setCurrentPageKey(String key) {
        currentPage = key;
    }

    /**
     * The page key of the activity in front, as set by setCurrentPageKey.
     */
    public static String getCurrentPage() {
        return currentPage;
    }

    /**
     * Records whether the app is in the foreground. Each change is posted on the bus as a
     * SessionEvent (state 0 foreground, 1 background); repeated calls with the same value post
     * nothing.
     */
    public static void setForeground(boolean inForeground) {
        synchronized (DeviceInfo.class) {
            // The check and the update happen under the class lock, so two threads switching at
            // once cannot both post the same change.
            if (foreground != null && foreground == inForeground) {
                return;
            }
            foreground = inForeground;
        }
        // Posted after the lock is released, so the lock is not held while the bus delivers the
        // event.
        EventBusHelper.getInstance().post(new SessionEvent(
                inForeground ? SessionEvent.STATE_FOREGROUND : SessionEvent.STATE_BACKGROUND));
    }

    public static void setAppExiting(boolean exiting) {
        appExiting = exiting;
    }

    public static boolean isAppExiting() {
        return appExiting;
    }

    /**
     * Same flag as setAppExiting: the user chose to leave the app.
     */
    public static void setExitFlag(boolean exiting) {
        setAppExiting(exiting);
    }

    /**
     * A move to the background is ignored while the user is leaving the app on purpose: it is not
     * an interruption that should ask for the password on return.
     */
    public static boolean isBackgroundIgnored() {
        // Reads the same flag that setAppExiting and setExitFlag write; it stays set until one of
        // them is called with false.
        return appExiting;
    }
}
