/*
 * Posts and cancels system notifications and opens an app-recommendation share dialog.
 * showNotification wraps its arguments in a NotificationParams, buildNotification turns those into
 * a Notification, and postNotification posts it under the caller's id, the same id
 * cancelNotification takes. postNotification can also schedule a delayed cancel through
 * HandlerUtils, though showNotification passes false. showShareDialog builds the dialog on the UI
 * thread and wires both of its buttons to ShareHelper.
 */
package com.dorsario.lock.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;

import com.dorsario.baselib.utils.HandlerUtils;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.share.ShareHelper;
import com.dorsario.lock.share.ShareManager;
import com.dorsario.lock.share.model.OriginalShareModel;
import com.dorsario.lock.share.model.ShareModelFactory;
import com.dorsario.lock.views.ShareDialog;

public class NotificationHelper {

    /**
     * Removes whatever this app posted under id; it has to be the id that was given to notify.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public static void showNotification(Context context, int groupId, CharSequence ticker,
                                        CharSequence title, CharSequence content, PendingIntent intent, int notificationId) {
        // Posted at once with no delayed dismissal, so it stays until tapped (auto-cancel) or
        // cancelled by the same notificationId.
        NotificationParams params = new NotificationParams(context, groupId, ticker, title, content, intent, notificationId);
        postNotification(context, params, false, 0);
    }

    private static void postNotification(Context context, NotificationParams params, boolean autoDismiss, long delay) {
        Notification notification = params.buildNotification(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under an id that is already showing replaces that notification rather than
        // adding a second one.
        notificationManager.notify(params.notificationId, notification);
        if (autoDismiss) {
            // The delayed cancel goes by params.notificationId, so if another notification reused
            // that id within the delay, that one is removed instead.
            HandlerUtils.postDelayed(() -> dismissNotification(context, params), delay);
        }
    }


    static void dismissNotification(Context context, NotificationParams params) {
        cancelNotification(context, params.notificationId);
    }


    /**
     * Public mutable fields; buildNotification reads title, contentText, ticker, contentIntent and
     * largeIconResId, so changes to those made before the build take effect.
     */
    public static class NotificationParams {
        public int groupId;
        public int largeIconResId;
        public CharSequence ticker;
        public CharSequence title;
        public CharSequence contentText;
        public PendingIntent contentIntent;
        public int progress = -1;
        public int progressMax = -1;
        public int notificationId;
        public boolean ongoing = false;
        public int flags = Notification.FLAG_AUTO_CANCEL;

        public NotificationParams(Context context,int groupId, CharSequence ticker, CharSequence title, CharSequence contentText, PendingIntent contentIntent, int notificationId) {
            this.groupId = groupId;
            this.ticker = ticker;
            this.title = title;
            this.contentText = contentText;
            this.contentIntent = contentIntent;
            this.notificationId = notificationId;
            // Defaults to the launcher icon; callers may swap largeIconResId before
            // buildNotification decodes it.
            largeIconResId = R.mipmap.ic_launcher;
        }

        public Notification buildNotification(Context context) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            // Auto-cancel removes the notification when its content intent is tapped, and setWhen
            // stamps build time, so a rebuild under the same id shows the newer time.
            notificationBuilder.setContentTitle(title)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setTicker(ticker).setWhen(System.currentTimeMillis())
                    .setOngoing(false).setDefaults(Notification.DEFAULT_SOUND)
                    .setSmallIcon(R.mipmap.ic_statusbar)
                    .setContentIntent(contentIntent).setLargeIcon(BitmapFactory
                    .decodeResource(context.getResources(), largeIconResId));
            // The priority is only set on API 16 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            }
            return notificationBuilder.build();
        }
    }

    /**
     * 显示推荐APP的分享对话框（微信 / QQ好友）
     */
    public static void showShareDialog(final Activity activity) {
        // A null activity makes this a no-op; otherwise the dialog is built inside runOnUiThread,
        // so callers may invoke it from a background thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        ShareDialog shareDialog = new ShareDialog();
                        // The cast needs an AppCompatActivity; any other Activity throws
                        // ClassCastException inside the posted runnable.
                        shareDialog.show((AppCompatActivity) activity);
                        // Both callbacks build the same web-page model (title, description,
                        // launcher bitmap, download link) and differ only in the ShareType passed,
                        // WX or QQ_FRIEND.
                        shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {
                            @Override
                            public void onShareWeChat() {
                                String title = activity.getString(R.string.recommend_a_particularly_useful_APP);
                                String describe = activity.getString(R.string.tsl_advantage);
                                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
                                OriginalShareModel mOriginalShareModel = ShareModelFactory.create(ShareManager.Type.WEB_PAGE, title, describe, "http://webapp.vendor.example/go/download_app", bitmap, activity);
                                ShareHelper.getInstance(activity).share(activity, mOriginalShareModel, ShareManager.ShareType.WX);
                            }

                            @Override
                            public void onShareQQ() {
                                String title = activity.getString(R.string.recommend_a_particularly_useful_APP);
                                String describe = activity.getString(R.string.tsl_advantage);
                                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
                                OriginalShareModel mOriginalShareModel = ShareModelFactory.create(ShareManager.Type.WEB_PAGE, title, describe, "http://webapp.vendor.example/go/download_app", bitmap, activity);
                                ShareHelper.getInstance(activity).share(activity, mOriginalShareModel, ShareManager.ShareType.QQ_FRIEND);
                            }
                        });
                    }
                }
            });
        }
    }
}
