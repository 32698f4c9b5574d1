// Stand-in for com.crypto.core.KeyCipher (a private crypto library, not served by any registry):
// LockManager.getAdminPassword decrypts the lock's stored minimum admin password with it, given a
// fixed long key (the lock stand-in enciphers it with encrypt). This stand-in is a symmetric cipher: the text is hex of the UTF-8 bytes XORed with
// a keystream drawn from the key (SplitMix64).
package com.crypto.core;

import java.nio.charset.StandardCharsets;

public final class KeyCipher {
    private KeyCipher() {
    }

    /** The plain text of a hex string enciphered with the same key. */
    public static String decrypt(long key, String cipher) {
        if (cipher == null || cipher.length() % 2 != 0 || !cipher.matches("[0-9A-Fa-f]*")) {
            throw new IllegalArgumentException("not a KeyCipher text: " + cipher);
        }
        byte[] data = new byte[cipher.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(cipher.substring(i * 2, i * 2 + 2), 16);
        }
        xor(key, data);
        return new String(data, StandardCharsets.UTF_8);
    }

    /** The hex text of a plain text enciphered with a key (what a lock sends). */
    public static String encrypt(long key, String plain) {
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        xor(key, data);
        StringBuilder b = new StringBuilder();
        for (byte x : data) {
            b.append(String.format("%02x", x & 0xFF));
        }
        return b.toString();
    }

    private static void xor(long key, byte[] data) {
        long state = key;
        long word = 0;
        for (int i = 0; i < data.length; i++) {
            if (i % 8 == 0) {
                state += 0x9E3779B97F4A7C15L;
                long z = state;
                z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
                z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
                word = z ^ (z >>> 31);
            }
            data[i] ^= (byte) (word >>> ((i % 8) * 8));
        }
    }
}
