/*
 * encrypt turns the text into UTF-8, encrypts it with the library cipher and Base64-encodes the
 * bytes without line breaks. decrypt reverses each step with the same password, so both sides must
 * use the same flags and charset.
 */
package com.dorsario.lock.utils;

import android.util.Base64;


import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text encryption for the key backup: the text is AES-encrypted (library/crypto/AesCipher) with
 * a key made from the MD5 of the password (e.g. the user id) and carried as Base64.
 */
public final class AesCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private AesCipher() {
    }

    public static String encrypt(String password, String text) {
        byte[] data = com.dorsario.lock.library.crypto.AesCipher.encrypt(text.getBytes(UTF8), keyOf(password));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decrypt(String password, String encoded) {
        byte[] data = com.dorsario.lock.library.crypto.AesCipher.decrypt(Base64.decode(encoded, Base64.NO_WRAP), keyOf(password));
        return new String(data, UTF8);
    }

    private static byte[] keyOf(String password) {
        try {
            // MD5 always yields 16 bytes, giving a 128-bit key whatever the password length;
            // String.valueOf makes a null password hash the text "null" instead of failing.
            return MessageDigest.getInstance("MD5").digest(String.valueOf(password).getBytes(UTF8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
