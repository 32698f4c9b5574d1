package com.dorsario.lock.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorsario.lock.library.compat.PrefsCompat;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.lock.message.event.UnreadCountEvent;

/**
 * Stores unread counts in the "ugc" preferences and posts an event only when a stored value
 * actually changes.
 */
public class MessageCountStore {
    static private SharedPreferences prefs = null;

    private static SharedPreferences getPrefs(Context context) {
        // Lazy cache without synchronization, so two threads may both load it; both receive the
        // same named preferences.
        if (prefs == null) {
            prefs = context.getSharedPreferences("ugc", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static int getSysMsgCount(Context context) {
        return getPrefs(context).getInt("sys_msg_count", 0);
    }

    public static void setSysMsgCount(Context context, int count) {
        SharedPreferences prefs = getPrefs(context);
        // Skips both the write and the event when the value is unchanged, so listeners do not get
        // duplicate notifications.
        if (prefs.getInt("sys_msg_count", 0) != count) {
            PrefsCompat.apply(prefs.edit().putInt("sys_msg_count", count));
            // Type 1 marks the system message count in UnreadCountEvent.
            EventBusHelper.getInstance().post(new UnreadCountEvent(1, count));
        }
    }

    public static void setServiceMsgCount(Context context, int count) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs.getInt("service_msg_count", 0) != count) {
            PrefsCompat.apply(prefs.edit().putInt("service_msg_count", count));
            // Type 3 marks the service message count in UnreadCountEvent.
            EventBusHelper.getInstance().post(new UnreadCountEvent(3, count));
        }
    }
}
