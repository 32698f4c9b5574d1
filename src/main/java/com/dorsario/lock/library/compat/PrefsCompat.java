/*
 * Saves SharedPreferences edits with Editor.apply where the platform has it, and with commit
 * otherwise. The reflective method lookups run once, when the class loads, and the results are
 * cached in static fields.
 */
package com.dorsario.lock.library.compat;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class PrefsCompat {

    private static Method applyMethod;
    private static Method getMethod;
    private static Method applyMethod2;
    static {
        try {
            applyMethod = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            applyMethod = null;
        }
        try {
            getMethod = SharedPreferences.class.getMethod("getStringSet",
                    String.class, Set.class);
            applyMethod2 = SharedPreferences.Editor.class.getMethod("putStringSet",
                    String.class, Set.class);
        } catch (NoSuchMethodException unused) {
            getMethod = null;
            applyMethod2 = null;
        }
    }

    /**
     * If the reflective call throws an access or invocation error, the edit is still saved through
     * commit.
     */
    public static void apply(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
        editor.commit();
    }
}
