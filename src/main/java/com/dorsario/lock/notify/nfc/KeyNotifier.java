/*
 * Builds and posts a status bar notification for one NFC key result, with the key's errorMessage
 * as its text. Tapping it brings MainActivity forward. The notification id comes from the key's
 * MAC, so a new result for the same key replaces the old one. The alert flag adds sound and
 * vibration.
 */
package com.dorsario.lock.notify.nfc;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.nfclibrary.ConciseNfcKey;

/**
 * Shows the result of an NFC open as a notification: the key's message (errorMessage), opening
 * the app when tapped. Each key has its own notification; later results replace earlier ones.
 */
public final class KeyNotifier {
    /**
     * Base of the notification ids. show adds the low 16 bits of the MAC's hash to it, so each MAC
     * maps to one fixed id.
     */
    private static final int BASE_ID = 0x4e4643;

    private KeyNotifier() {
    }

    /**
     * @param alert also ring and vibrate (as for a failed open)
     */
    public static void show(Context context, ConciseNfcKey key, boolean alert) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the context may not be an Activity. CLEAR_TOP reuses a
        // running MainActivity and drops the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every key uses request code 0 with the same intent, so all notifications share one
        // PendingIntent, which FLAG_UPDATE_CURRENT refreshes in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_statusbar)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(key.errorMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(key.errorMessage))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Without alert the builder sets no defaults, so the notification is posted without sound
        // or vibration.
        if (alert) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Example: a MAC hash of 0x12345 keeps 0x2345, which is added to BASE_ID. A null MAC uses
        // BASE_ID alone, and MACs whose hashes share their low 16 bits share one notification.
        manager.notify(BASE_ID + (key.mac == null ? 0 : key.mac.hashCode() & 0xffff), builder.build());
    }
}
