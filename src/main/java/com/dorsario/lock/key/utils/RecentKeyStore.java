/*
 * Keeps a most-recent-first list of search words as one delimited string in AppPreferences.
 * addRecent moves an existing word to the front by blanking its old slot, while hasRecent and
 * getRecent skip blank slots. getRecent returns at most ten entries.
 */
package com.dorsario.lock.key.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dorsario.lock.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class RecentKeyStore {

    private static int maxCount = 10;
    private static String separator = "\\|";
    /**
     * Only the last pipe-separated field of this string is used; the static block makes it the
     * separator.
     */
    private static String rawConfig = "1|1454913822|Tn0xEr9h|c3dbf48cd5257e2f4876debf05ba492a";

    static {
        String[] arr = rawConfig.split("\\|");
        // Runs once when the class loads and replaces the initial separator value, so every method
        // splits and joins with this field.
        separator = arr[arr.length - 1];
    }


    public static void addRecent(String item, Context context) {
        if (!TextUtils.isEmpty(item)) {
            String history = AppPreferences.getSearchRegionWords(context.getApplicationContext());
            // The separator works both as the split pattern here and as the literal text written
            // between entries below.
            String[] arr = history.split(separator);
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].equals(item)) {
                    // A duplicate is replaced with a single space rather than removed. Readers
                    // skip slots that are blank after trim, so the old position disappears from
                    // view.
                    arr[i] = " ";
                }
            }
            StringBuilder sb = new StringBuilder();
            for (String str : arr) {
                sb.append(str);
                sb.append(separator); //分割符
            }
            // The new word goes in front, so the stored string runs newest first and ends with a
            // separator.
            history = item + separator + sb.toString();
            AppPreferences.setSearchRegionWords(context.getApplicationContext(), history);
        }
    }

    public static boolean hasRecent(Context context) {
        boolean result = false;
        String history = AppPreferences.getSearchRegionWords(context);
        // Returns true as soon as one slot is non-blank; a string made only of blanked slots
        // counts as empty.
        if (history.length() != 0) {
            String[] arr = history.split(separator);
            for (String item : arr) {
                if (!item.trim().isEmpty()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static void clearRecent(Context context) {
        AppPreferences.setSearchRegionWords(context, "");
    }

    public static List<String> getRecent(Context context) {
        List<String> result = new ArrayList<>();
        String history = AppPreferences.getSearchRegionWords(context);
        if (history.length() != 0) {
            String[] arr = history.split(separator);
            for (String item : arr) {
                // Stops after maxCount (10) non-blank entries. Blank slots are skipped and do not
                // count toward the limit.
                if (result.size() < maxCount) {
                    if (!item.trim().isEmpty()) {
                        result.add(item);
                    }
                } else {
                    return result;
                }
            }
        }
        return result;
    }
}
