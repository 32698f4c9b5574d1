/*
 * Maps a pid to a process name in two stages and stops at the first that answers; it keeps no
 * state, and the second stage does blocking file I/O.
 */
package com.dorsario.baselib.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Finds the name of a process of this app, e.g. "com.dorsario.lock.lite" or
 * "com.dorsario.lock.lite:nfc".
 */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    /**
     * Asks ActivityManager first, then /proc/[pid]/cmdline. Returns null if neither knows pid.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // The service or its list can be null; a pid missing from the list falls through to
            // the /proc read.
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        BufferedReader reader = null;
        try {
            // cmdline holds the arguments separated by NUL bytes, with the process name first, and
            // has no newline, so one readLine returns all of it.
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + pid + "/cmdline"), "UTF-8"));
            String line = reader.readLine();
            if (line != null) {
                int end = line.indexOf('\0');
                // Cutting at the first NUL keeps only the name: "a:b\0" gives "a:b". A name that
                // is empty after trimming becomes null.
                String name = (end >= 0 ? line.substring(0, end) : line).trim();
                return name.isEmpty() ? null : name;
            }
        } catch (Exception e) {
            // no /proc entry for this pid
        } finally {
            // Closed in finally, so the file handle is released whether a name was found or an
            // exception was thrown.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }
}
