/*
 * Hashes the UTF-8 bytes of the text with MD5 and spells each of the 16 bytes as two hex digits
 * from the HEX table; a null text throws NullPointerException.
 */
package com.dorsario.lock.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text (UTF-8) as 32 lower-case hex digits, e.g. md5Hex("a") =
 * "0c9669ec677a29edba9daea8a68227df". Passwords go to the server in this form.
 */
public final class Md5Utils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Md5Utils() {
    }

    public static String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The mask undoes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0x0f
                // is 10, which picks 'a'; the low nibble 0xB then picks 'b'.
                out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
