/*
 * Reads login state from app preferences and the user DAO, and tears that state down on logout.
 * Logout stops the DeviceFoundNotifier and clears the preference, DAO and message-count caches
 * right away. It then clears synced lock-key data on a background scheduler and posts a
 * KeyErrorResult on the event bus when that finishes; errors from that step are dropped.
 */
package com.dorsario.lock.login;

import android.content.Context;

import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.db.dao.DBUser;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.prefs.MessageCountStoreHolder;
import com.dorsario.lock.library.DeviceFoundNotifier;
import com.dorsario.lock.key.results.KeyErrorResult;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.rx.SchedulerProvider;

/**
 * 用户登录状态管理
 */
public class UserSession {

    /**
     * 是否已经登陆
     * 
     * @param context app上下文
     * @return true表示已登陆
     */
    public static boolean isLoggedIn(Context context) {
        return AppPreferences.hasAccessToken(context);
    }
    
    /**
     * 当前登录用户的账户ID
     * 
     * @param context app上下文
     * @return 当前的用户的ID
     */
    public static String getAccountId(Context context) {
        return AppPreferences.getUserId(context);
    }

    /**
     * 获取当前用户信息
     * 
     * @param context app上下文
     * @return 当前用户，未登录时返回null
     */
    public static DBUser getCurrentUser(Context context) {
        // The access-token check comes first, so no DAO lookup happens when logged out; the user
        // id stored in preferences is the DAO key.
        return isLoggedIn(context) 
                ? DaoManager.getInstance(context).getUserDao().load(getAccountId(context)) 
                : null;
    }
    
    /**
     * 当前登录用户的手机号码
     * 
     * @param context app上下文
     * @return 当前用户的手机号码
     */
    public static String getCurrentPhone(Context context) {
        DBUser user = getCurrentUser(context);
        // Returns null whenever getCurrentUser does, such as when logged out.
        return user != null ? user.getPhone() : null;
    }
    
    /**
     * Caches are cleared before the database task is scheduled, so preferences already read as
     * logged out while the background clear is still running.
     */
    public static void logout(Context context) {
        DeviceFoundNotifier.stop(context);
        // 清除缓存数据
        clearCaches(context);
        // 清除数据库信息
        RequestHelper.fromTask(ClearDatabaseCallable.getInstance())
                .subscribeOn(SchedulerProvider.background())
                .subscribe(PostLogoutEventAction.getInstance(), LogoutErrorAction.getInstance());
    }
    
    static Integer clearUserData() {
        LockKeyDatabase.getInstance().clearSyncedData();
        // The returned 0 gives the task a value to emit so the success callback runs;
        // postLogoutEvent does not read it.
        return 0;
    }
    
    static void postLogoutEvent(Integer empty) {
        EventBusHelper.getInstance().post(new KeyErrorResult());
    }
    
    static void handleLogoutError(Throwable e) {
        // do nothing!
    }
    
    private static void clearCaches(Context context) {
        // 清除登录信息
        AppPreferences.clearLoginSession(context);
        // 清除数据缓存
        DaoManager.release();
        // 清除消息缓存
        MessageCountStoreHolder.release();
    }
}
