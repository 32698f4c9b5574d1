/*
 * Masks a phone string by position through one stateless static method; the characters are never
 * checked to be digits.
 */
package com.dorsario.baselib.util;

/**
 * Masks a phone number for display: the first three and the last four digits stay, the ones
 * between become '*' (13812345678 gives 138****5678). Numbers shorter than eight characters are
 * returned unchanged; null gives "".
 */
public final class PhoneEncoder {
    private PhoneEncoder() {
    }

    public static String encode(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.trim();
        if (p.length() < 8) {
            return p;
        }
        StringBuilder sb = new StringBuilder(p.length());
        sb.append(p, 0, 3);
        // Writes length minus seven stars, so eight characters give one: "12345678" becomes
        // "123*5678".
        for (int i = 3; i < p.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(p.substring(p.length() - 4));
        return sb.toString();
    }
}
