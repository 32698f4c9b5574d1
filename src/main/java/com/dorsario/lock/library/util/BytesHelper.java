package com.dorsario.lock.library.util;

import java.util.Arrays;

/** Byte array slices. */
public final class BytesHelper {
    private BytesHelper() {
    }

    /** The bytes from start to the end (start is clamped to 0). */
    public static byte[] subBytes(byte[] data, int start) {
        return subBytes(data, start, data.length - Math.max(start, 0));
    }

    public static byte[] subBytes(byte[] data, int start, int length) {
        int from = Math.max(start, 0);
        return Arrays.copyOfRange(data, from, from + length);
    }
}
