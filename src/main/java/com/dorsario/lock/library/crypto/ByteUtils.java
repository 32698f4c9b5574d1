/*
 * Splits 16-bit values into bytes and joins them back, and formats bytes as colon-separated
 * uppercase hex.
 */
package com.dorsario.lock.library.crypto;

import java.util.Formatter;

public class ByteUtils {
	
	public static byte lowByte(short n) {
		return (byte)(n & 0xFF);
	}
	
	public static byte highByte(short n) {
		return (byte)(n >> 8);
	}
	
	public static short toShort(byte high, byte low) {
		// Masking low stops sign extension: high 0x12 and low (byte)0xF0 give 0x12F0 and not
		// 0x11F0.
		return (short)((high << 8) + (low & 0xFF));
	}
	
	public static String toHexString(byte[] data, int len) {
		StringBuilder sb = new StringBuilder(data.length * 3);
		Formatter formatter = new Formatter(sb);          
        for (int i = 0; i < len; i++) {
            if( i < len - 1) {
            	formatter.format("%02X:", data[i]);
            } else {
            	formatter.format("%02X", data[i]);
            }
        }
        formatter.close();
        return sb.toString();
	}
}
