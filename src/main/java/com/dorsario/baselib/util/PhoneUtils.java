/*
 * Groups a trimmed 11-character phone string for display; only the length is checked, not that the
 * characters are digits.
 */
package com.dorsario.baselib.util;

/**
 * Formats an 11-digit mobile number in 3-4-4 groups for display ("138 1234 5678"). Other numbers
 * are returned trimmed; null gives "".
 */
public final class PhoneUtils {
    private PhoneUtils() {
    }

    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.trim();
        if (p.length() != 11) {
            return p;
        }
        // Cuts at indexes 3 and 7, giving parts of 3, 4 and 4 characters.
        return p.substring(0, 3) + " " + p.substring(3, 7) + " " + p.substring(7);
    }
}
