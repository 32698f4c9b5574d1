/*
 * Computes the checksum bit by bit, most significant bit first, without a table. The length
 * argument limits it to a prefix, so a frame check can cover everything before the checksum.
 */
package com.dorsario.lock.library.crypto;

/**
 * CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF) over the frame bytes before the checksum;
 * Utils.buildFrame writes it big-endian after the body.
 */
public final class Crc16 {
    private Crc16() {
    }

    public static int calculate(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            // The shifts can push bits above bit 15, so the mask brings crc back to 16 bits after
            // each byte; with length 0 the result is the start value 0xFFFF.
            crc &= 0xFFFF;
        }
        return crc;
    }
}
