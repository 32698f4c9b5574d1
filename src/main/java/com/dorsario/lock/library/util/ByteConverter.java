package com.dorsario.lock.library.util;

/** Writes numbers into byte arrays, most significant byte first. */
public final class ByteConverter {
    private ByteConverter() {
    }

    public static void putShort(short value, byte[] buffer, int offset) {
        buffer[offset] = (byte) ((value >> 8) & 0xFF);
        buffer[offset + 1] = (byte) (value & 0xFF);
    }
}
