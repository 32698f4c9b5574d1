/*
 * Static accessors over one private SharedPreferences file named "app", which holds the login
 * session, lock passwords, feature flags, timestamps and user settings. Every method goes through
 * getPrefs, which opens the file on first use and caches it in a static field, so all callers
 * share one instance. Readers return a fixed default when a key is absent. Writers build an edit
 * and pass the editor to PrefsCompat.apply. clearLoginSession and setCountry change several keys
 * in one editor so those keys move together, and some keys can be reached through more than one
 * method, such as "quick" and the generic stored-string pairs.
 */
package com.dorsario.lock;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorsario.lock.library.compat.PrefsCompat;
import com.dorsario.lock.community.visitor.bean.CountryCodeBean;
import com.dorsario.lock.lite.R;

/**
 * 应用配置保存类.
 */
public class AppPreferences {
    /**
     * Null until the first getPrefs call, then kept for as long as the class stays loaded; every
     * accessor below reads and writes through this one handle.
     */
    private static SharedPreferences preferences = null;

    /**
     * Only the first call uses its context to open the file. Later calls ignore the context they
     * are given and return the cached instance.
     */
    public static SharedPreferences getPrefs(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static String getAccessToken(Context ctx) {
        return getPrefs(ctx).getString("access_token", null);
    }

    public static void setAccessToken(Context ctx, String accessToken) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString("access_token", accessToken));
    }

    public static boolean hasAccessToken(Context ctx) {
        // True only when a non-null token is stored, so it is false before setAccessToken and
        // after clearLoginSession. An empty string still counts as present.
        return getPrefs(ctx).getString("access_token", null) != null;
    }

    public static String getUserId(Context ctx) {
        return getPrefs(ctx).getString("user_id", null);
    }

    public static void setUserId(Context ctx, String userName) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString("user_id", userName));
    }


    /**
     * The caller chooses the default; for example, getVersionCode(ctx, 0) returns 0 until
     * setVersionCode has been called once.
     */
    public static int getVersionCode(Context ctx, int defVal) {
        return getPrefs(ctx).getInt("version_code", defVal);
    }

    public static void setVersionCode(Context ctx, int val) {
        PrefsCompat.apply(getPrefs(ctx).edit().putInt("version_code", val));
    }

    /**
     * 清除登录状态
     */
    public static void clearLoginSession(Context ctx) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        // SharedPreferences treats putting a null String like remove, so both the token and the
        // user id are gone after apply. user_name and user_nickname are left as they are.
        editor.putString("access_token", null);
        editor.remove("user_id");
        PrefsCompat.apply(editor);
    }

    public static String getUserName(Context ctx) {
        return getPrefs(ctx).getString("user_name", null);
    }

    public static void setUserName(Context ctx, String nickName) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString("user_name", nickName));
    }

    public static void setUserNickname(Context ctx, String nickName) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString("user_nickname", nickName));
    }


    public static String getNumberPassword(Context ctx) {
        return getPrefs(ctx).getString("number_pwd", null);
    }

    public static void setNumberPassword(Context ctx, String userName) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString("number_pwd", userName));
    }

    /**
     * Storing null removes the key, so getNumberPassword returns null again afterwards.
     */
    public static void clearNumberPassword(Context ctx) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putString("number_pwd", null);
        PrefsCompat.apply(editor);
    }


    public static String getGesturePassword(Context ctx) {
        return getPrefs(ctx).getString("gesture_pwd", null);
    }

    public static void setGesturePassword(Context ctx, String userName) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString("gesture_pwd", userName));
    }

    /**
     * Same removal through null as clearNumberPassword; getGesturePassword then yields null.
     */
    public static void clearGesturePassword(Context ctx) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putString("gesture_pwd", null);
        PrefsCompat.apply(editor);
    }


    public static String getGestureDrawLine(Context ctx) {
        return getPrefs(ctx).getString("gesture_drawLine", null);
    }

    public static void setGestureDrawLine(Context ctx, String userName) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString("gesture_drawLine", userName));
    }

    /**
     * Removes gesture_drawLine through a null put; the getter then falls back to null.
     */
    public static void clearGestureDrawLine(Context ctx) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putString("gesture_drawLine", null);
        PrefsCompat.apply(editor);
    }


    public static void setLastKey(Context ctx, String key) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString("last_key", key));
    }

    public static boolean isShowKickout(Context ctx) {
        return getPrefs(ctx).getBoolean("show_kickout", false);
    }

    public static void setShowKickout(Context ctx, boolean showKickout) {
        PrefsCompat.apply(getPrefs(ctx).edit().putBoolean("show_kickout", showKickout));
    }

    public static boolean isPromptOpenDoor(Context ctx) {
        // Defaults to true, so the prompt is on until setPromptOpenDoor(ctx, false) is stored.
        return getPrefs(ctx).getBoolean("prompt_open_door", true);
    }

    public static void setPromptOpenDoor(Context ctx, boolean promptOpenDoor) {
        PrefsCompat.apply(getPrefs(ctx).edit().putBoolean("prompt_open_door", promptOpenDoor));
    }


    public static boolean isNotifySysMsg(Context ctx) {
        return getPrefs(ctx).getBoolean("notify_sys_msg", true);
    }

    public static void setNotifySysMsg(Context ctx, boolean notifySysMsg) {
        PrefsCompat.apply(getPrefs(ctx).edit().putBoolean("notify_sys_msg", notifySysMsg));
    }

    /**
     * 0 means no guide version has been recorded yet.
     */
    public static int getGuideVersionCode(Context ctx) {
        return getPrefs(ctx).getInt("guide_version_code", 0);
    }

    public static void setGuideVersionCode(Context ctx, int versionCode) {
        PrefsCompat.apply(getPrefs(ctx).edit().putInt("guide_version_code", versionCode));
    }

    public static void setHasApplyKey(Context ctx, boolean hasApplyKey) {
        PrefsCompat.apply(getPrefs(ctx).edit().putBoolean("has_apply_key", hasApplyKey));
    }

    public static boolean hasApplyKey(Context ctx) {
        return getPrefs(ctx).getBoolean("has_apply_key", false);
    }

    public static void setUpdate(Context ctx, String key) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString("update", key));
    }

    public static String getMoney(Context ctx) {
        // The amount is kept as a formatted string, not a number, and reads "0.00" when nothing is
        // saved.
        return getPrefs(ctx).getString("money", "0.00");
    }

    public static void setUpdates(Context ctx, boolean has) {
        PrefsCompat.apply(getPrefs(ctx).edit().putBoolean("updates", has));
    }

    public static long getUpdateTime(Context ctx) {
        return getPrefs(ctx).getLong("update_time", 0);
    }

    public static void setUpdateTime(Context ctx, long time) {
        PrefsCompat.apply(getPrefs(ctx).edit().putLong("update_time", time));
    }

    public static void setNewPropertyBill(Context ctx, boolean newPropertyBill) {
        PrefsCompat.apply(getPrefs(ctx).edit().putBoolean("new_property_bill", newPropertyBill));
    }

    public static void setNewAnnouncementBill(Context ctx, boolean newAnnouncement) {
        PrefsCompat.apply(getPrefs(ctx).edit().putBoolean("new_announcement_bill", newAnnouncement));
    }

    /**
     * Writes the same "quick" key as setQuick, so either setter changes what isQuick returns.
     */
    public static void setQuickMode(Context ctx, boolean quick) {
        PrefsCompat.apply(getPrefs(ctx).edit().putBoolean("quick", quick));
    }


    public static boolean isQuick(Context ctx) {
        // Defaults to true when neither setQuickMode nor setQuick has stored a value.
        return getPrefs(ctx).getBoolean("quick", true);
    }

    public static void setQuick(Context ctx, boolean quick) {
        PrefsCompat.apply(getPrefs(ctx).edit().putBoolean("quick", quick));
    }

    public static boolean isUserTime(Context ctx) {
        return getPrefs(ctx).getBoolean("user_time", true);
    }

    public static void setUserTime(Context ctx, boolean userTime) {
        PrefsCompat.apply(getPrefs(ctx).edit().putBoolean("user_time", userTime));
    }

    public static String getLogoutToken(Context ctx) {
        return getPrefs(ctx).getString("logout_token", null);
    }

    public static void setLogoutToken(Context ctx, String token) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString("logout_token", token));
    }

    public static void setNewVisitor(Context ctx, boolean newVisitor) {
        PrefsCompat.apply(getPrefs(ctx).edit().putBoolean("new_visitor", newVisitor));
    }

    public static void setStartAdIndex(Context ctx, int startIndex) {
        PrefsCompat.apply(getPrefs(ctx).edit().putInt("start_ad_index", startIndex));
    }

    public static int getStartAdIndex(Context ctx) {
        // -1 marks "never stored", so a stored index of 0 can be told apart from unset.
        return getPrefs(ctx).getInt("start_ad_index", -1);
    }

    public static void recordStartAdIndexCheckTime(Context ctx) {
        // Stores wall-clock epoch milliseconds. Until this runs, the matching getter returns 0, so
        // now minus that value is the whole epoch time on the first check.
        PrefsCompat.apply(getPrefs(ctx).edit().putLong("last_check_start_ad_index_time", System.currentTimeMillis()));
    }

    public static long getLastCheckStartAdIndexTime(Context ctx) {
        return getPrefs(ctx).getLong("last_check_start_ad_index_time", 0);
    }

    public static int getNetworkInterfaceVersion(Context ctx) {
        // Reads as version 1 until another value is stored.
        return getPrefs(ctx).getInt("network.interface.version", 1);
    }

    public static void setNetworkInterfaceVersion(Context ctx, int version) {
        PrefsCompat.apply(getPrefs(ctx).edit().putInt("network.interface.version", version));
    }

    public static long getRecentlyCookieTime(Context ctx) {
        return getPrefs(ctx).getLong("recently.cookie.time", 0);
    }

    public static void setRecentlyCookieTime(Context ctx, long time) {
        PrefsCompat.apply(getPrefs(ctx).edit().putLong("recently.cookie.time", time));
    }

    public static String getSearchRegionWords(Context ctx) {
        return getPrefs(ctx).getString("search_region_words", "");
    }

    public static void setSearchRegionWords(Context ctx, String words) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString("search_region_words", words));
    }

    /**
     * Unlike most methods here, the context comes second, after the value.
     */
    public static void setIntegralValue(int value, Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("integral_value", value);
        PrefsCompat.apply(editor);
    }

    public static int getIntegralValue(Context context) {
        return getPrefs(context).getInt("integral_value", 0);
    }

    public static String getTownMapUrl(Context context) {
        return getPrefs(context).getString("town_map_url", null);
    }


    public static void clearMyCar(Context ctx) {
        // Writes an empty string instead of removing the key, so "my_car" stays present with the
        // value "".
        PrefsCompat.apply(getPrefs(ctx).edit().putString("my_car", ""));
    }

    public static void setGuideUserinfo(Context ctx, boolean b) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putBoolean("guide_userinfo", b);
        PrefsCompat.apply(editor);
    }

    public static CountryCodeBean getCountry(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        // Each field falls back on its own, to the localized R.string.china name and to code "86".
        // setCountry writes both in one editor, so normally both are saved or neither is.
        String name = prefs.getString("country_name", ctx.getString(R.string.china));
        String code = prefs.getString("country_code", "86");
        CountryCodeBean bean = new CountryCodeBean(name, code);
        return bean;
    }

    public static void setCountry(Context ctx, CountryCodeBean countryCodeBean) {
        // A null bean is ignored and the saved country stays unchanged.
        if (countryCodeBean != null) {
            SharedPreferences.Editor edit = getPrefs(ctx).edit();
            edit.putString("country_name", countryCodeBean.name);
            edit.putString("country_code", countryCodeBean.countryCode);
            PrefsCompat.apply(edit);
        }
    }

    public static void setSettingDis(Context ctx, boolean b) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putBoolean("setting_dis", b);
        PrefsCompat.apply(editor);
    }

    public static boolean isMoiveShow(Context ctx) {
        return getPrefs(ctx).getBoolean("moive_show", false);
    }

    public static void setMoiveShow(Context ctx, boolean value) {
        PrefsCompat.apply(getPrefs(ctx).edit().putBoolean("moive_show", value));
    }

    /**
     * Value first, context second, the reverse of most setters here. isKeyRefresh defaults to
     * true.
     */
    public static void setKeyRefresh(boolean value, Context ctx) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putBoolean("key_refresh", value);
        PrefsCompat.apply(editor);
    }

    public static boolean isKeyRefresh(Context context) {
        return getPrefs(context).getBoolean("key_refresh", true);
    }

    public static String getStoredString(Context ctx, String key) {
        // Generic access to any key in the same file. A missing key and a stored "" both return
        // "", and a key that holds a non-String value makes getString throw ClassCastException.
        return getPrefs(ctx).getString(key, "");
    }

    public static void setStoredString(Context ctx, String key, String value) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString(key, value));
    }

    public static String getStoredValue(Context ctx, String key) {
        // Reads exactly as getStoredString does, from the same keys, with the same "" default.
        return getPrefs(ctx).getString(key, "");
    }

    public static void setStoredValue(Context ctx, String key, String value) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString(key, value));
    }

    public static void setKeyTextList(Context ctx, String keyTextList) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString("key_text_list", keyTextList));
    }

    public static String getKeyTextList(Context ctx) {
        return getPrefs(ctx).getString("key_text_list", "");
    }

    public static void setScanEnterBgTime(Context ctx, long time) {
        PrefsCompat.apply(getPrefs(ctx).edit().putLong("scan_enter_bg_time", time));
    }

    public static String getLastSearchKeyLocation(Context ctx) {
        return getPrefs(ctx).getString("last_search_key_location", "");
    }

    public static void setLastSearchKeyLocation(Context ctx, String lastSearchKeyLocation) {
        PrefsCompat.apply(getPrefs(ctx).edit().putString("last_search_key_location", lastSearchKeyLocation));
    }

    public static void setSupportNfc(Context ctx, boolean supportNfc) {
        PrefsCompat.apply(getPrefs(ctx).edit().putBoolean("is_support_nfc", supportNfc));
    }

    public static boolean isSupportNfc(Context ctx) {
        // False until setSupportNfc stores true.
        return getPrefs(ctx).getBoolean("is_support_nfc", false);
    }
}
