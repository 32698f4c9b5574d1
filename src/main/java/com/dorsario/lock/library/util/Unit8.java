package com.dorsario.lock.library.util;

/**
 * The lock's text block cipher. It works digit by digit on hexadecimal text: each of the 16 digit
 * positions of a block goes through 8 rounds in which it is added (mod 16) to a key digit, the
 * digit before it and the round number. Characters that are not hex digits ('#', ':' …) pass
 * through unchanged and still feed the chain, so a block keeps its length and layout. The output
 * is upper case.
 * <p>
 * Used with key secret+secret+secret[0..4] for the first 48 characters of a request, with the
 * native remote key for shared-key ciphers, and by the NFC card emulation.
 */
public final class Unit8 {
    private static final int ROUNDS = 8;
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private Unit8() {
    }

    public static String encode(String text, String key) {
        return encryptBlock(text, key);
    }

    public static String encrypt(String text, String key) {
        return encryptBlock(text, key);
    }

    public static String decrypt(String text, String key) {
        return decryptBlock(text, key);
    }

    public static String encryptBlock(String text, String key) {
        return run(text, key, true);
    }

    public static String decryptBlock(String text, String key) {
        return run(text, key, false);
    }

    private static String run(String text, String key, boolean encrypt) {
        int n = text.length();
        char[] out = text.toCharArray();
        int[] v = new int[n];
        boolean[] hex = new boolean[n];
        for (int i = 0; i < n; i++) {
            int d = Character.digit(out[i], 16);
            hex[i] = d >= 0;
            v[i] = hex[i] ? d : (out[i] & 0x0F);
        }
        int[] k = keyDigits(key);
        if (n == 0) {
            return text;
        }
        if (encrypt) {
            for (int r = 0; r < ROUNDS; r++) {
                for (int i = 0; i < n; i++) {
                    if (hex[i]) {
                        int prev = v[(i + n - 1) % n];
                        v[i] = (v[i] + k[(i + r) % k.length] + prev + r) & 0x0F;
                    }
                }
            }
        } else {
            for (int r = ROUNDS - 1; r >= 0; r--) {
                for (int i = n - 1; i >= 0; i--) {
                    if (hex[i]) {
                        int prev = v[(i + n - 1) % n];
                        v[i] = (v[i] - k[(i + r) % k.length] - prev - r) & 0x0F;
                    }
                }
            }
        }
        for (int i = 0; i < n; i++) {
            if (hex[i]) {
                out[i] = HEX[v[i]];
            }
        }
        return new String(out);
    }

    private static int[] keyDigits(String key) {
        if (key == null || key.isEmpty()) {
            return new int[]{0};
        }
        int[] k = new int[key.length()];
        for (int i = 0; i < k.length; i++) {
            int d = Character.digit(key.charAt(i), 16);
            k[i] = d >= 0 ? d : (key.charAt(i) & 0x0F);
        }
        return k;
    }
}
