/*
 * Converts between byte arrays and upper-case hex text, and formats MAC addresses. A null input
 * gives empty output in both directions.
 */
package com.dorsario.lock.nfclibrary.utils;

/** Hex text of APDU bytes and back. */
public final class HexUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops sign extension: 0xA5 is -91, shifting it right gives -6, and & 0x0F
            // gives 10, so the output is 'A' then '5'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Gives the same result as bytesToHex.
     */
    public static String toHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /** "0a1B" to its bytes; an odd last digit is dropped. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // Two digits make one byte: "0a1B" gives 0x0A and 0x1B, and "abc" gives one byte, 0xAB.
        int n = hex.length() / 2;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4)
                    | Character.digit(hex.charAt(i * 2 + 1), 16));
        }
        return out;
    }

    /** Upper case, and a 12-digit MAC written the way the app keys locks: "AA:BB:CC:DD:EE:FF". */
    public static String normalizeHex(String hex) {
        // Colons are removed first, so "aa:bb:cc:dd:ee:ff" and "aabbccddeeff" give the same
        // result. Any other length, such as "AA:BB:CC", comes back as "AABBCC". A null argument
        // throws NullPointerException.
        String s = hex.replace(":", "").toUpperCase();
        if (s.length() != 12) {
            return s;
        }
        StringBuilder sb = new StringBuilder(17);
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(s, i, i + 2);
        }
        return sb.toString();
    }
}
