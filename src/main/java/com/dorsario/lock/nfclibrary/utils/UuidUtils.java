/*
 * Turns a UUID into the 8-character key string: dashes are removed, letters are upper-cased, and
 * the result is cut or zero-padded to exactly 8 characters.
 */
package com.dorsario.lock.nfclibrary.utils;

/** The part of a key's UUID a card sends to the lock. */
public final class UuidUtils {
    private UuidUtils() {
    }

    /** The last 8 hex digits of the UUID, upper case, left-padded with '0' if shorter. */
    public static String toKeyString(String uuid) {
        // A null UUID becomes the empty string, so it yields "00000000" below.
        String s = uuid == null ? "" : uuid.replace("-", "").toUpperCase();
        // Longer input keeps only its tail, so any dash-free form of the same UUID gives the same
        // result.
        if (s.length() >= 8) {
            return s.substring(s.length() - 8);
        }
        // Example: "ab-cd12" becomes "ABCD12", which is 6 characters long, so two '0's are
        // prepended to give "00ABCD12".
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < 8; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }
}
