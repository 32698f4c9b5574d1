/*
 * Only encryption is exposed. run builds a 16-byte key from the password and encrypts with a new
 * Cipher on each call.
 */
package com.dorsario.lock.nfclibrary.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5 of an NFC command with the key's password bytes; the password is repeated to fill
 * the 16-byte AES key.
 */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    public static byte[] encrypt(byte[] data, byte[] password) {
        return run(Cipher.ENCRYPT_MODE, data, password);
    }

    private static byte[] run(int mode, byte[] data, byte[] password) {
        byte[] key = new byte[16];
        // A 6-byte password p0..p5 gives the key p0..p5, p0..p5, p0..p3; bytes after the 16th are
        // never used.
        for (int i = 0; i < key.length; i++) {
            key[i] = password.length == 0 ? 0 : password[i % password.length];
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            // Output is padded up to the next multiple of 16, so 5 bytes encrypt to 16 and 16
            // bytes encrypt to 32.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Checked crypto errors become unchecked, so callers see an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
