/*
 * Shows and removes one ongoing status-bar notification built from a custom layout with an open
 * button and a close button. showNotification and cancelNotification both use id 123, so showing
 * again replaces the earlier notification and a cancel removes it. The open button starts
 * LauncherActivity and the close button sends a broadcast to TerminusKeyReceiver; both carry the
 * "open_door" action and the same extras.
 */
package com.dorsario.lock.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dorsario.lock.activities.LauncherActivity;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.jpush.TerminusKeyReceiver;
import com.dorsario.lock.lite.R;

public class DoorOpener {
    /**
     * 在系统状态栏添加开关锁按钮
     * @param context 上下文环境
     */
    public static void showNotification(Context context){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(false);
        // Notification priority exists only from API 16, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= 16) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notify_logo));// 设置下拉列表中的图标
        builder.setSmallIcon(R.mipmap.ic_statusbar); // 设置通知栏里面的图片
        builder.setOngoing(true); // 不可滑动
        builder.setContent(buildRemoteViews(context)); // 给builder设置自定义的view

        Notification build = builder.build();
        // The id 123 must match the one in cancelNotification, or the notification cannot be
        // removed.
        getNotificationManager(context).notify(123,build); // 通过通知管理器显示通知
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 系统状态栏锁控件显示布局
     */
    private static RemoteViews buildRemoteViews(Context context) {
        RemoteViews mRemoteView = new RemoteViews(context.getPackageName(), R.layout.remote_notification);
        mRemoteView.setOnClickPendingIntent(R.id.iv_open,buildPendingIntent(context,LauncherActivity.class)); // 点击开锁按钮
        mRemoteView.setOnClickPendingIntent(R.id.iv_close,buildPendingIntent(context,TerminusKeyReceiver.class)); // 点击关闭按钮
        return mRemoteView;
    }

    /**
     * Picks the PendingIntent kind by the suffix of the class name. LauncherActivity gets an
     * activity intent with extra.action 4, TerminusKeyReceiver gets a broadcast, and any other
     * class gets a service intent.
     */
    private static PendingIntent buildPendingIntent(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.setAction("open_door");
        intent.putExtra("extra.change_tab", 0);
        intent.putExtra("extra.notify", "extra.notify"); //从通知栏打开
        PendingIntent pendingIntent;

        if(clazz.getName().endsWith("LauncherActivity")){
            intent.putExtra("extra.action", 4); // 添加intent的附加数据
            // Both buttons use request code 0. They do not collide because one is an activity
            // intent and the other a broadcast, and FLAG_UPDATE_CURRENT makes a repeated call
            // replace the extras of an existing intent of the same kind.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if(clazz.getName().endsWith("TerminusKeyReceiver")) {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }

    /**
     * The notification's close button (iv_close, sent to TerminusKeyReceiver; its open button goes
     * to LauncherActivity): removes the notification and turns the setting off, as NotifyFragment's
     * switch does, so MainActivity does not show it again.
     */
    public static void openDoor(Context context) {
        cancelNotification(context);
        // The quick setting is turned off after the notification is cancelled.
        AppPreferences.setQuick(context, false);
    }

    /**
     * 取消显示的开锁按钮
     */
    public static void cancelNotification(Context context){
        getNotificationManager(context).cancel(123);
    }

}
