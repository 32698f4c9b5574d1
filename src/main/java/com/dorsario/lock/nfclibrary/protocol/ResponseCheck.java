/*
 * Judges a response by its third byte alone: a result shorter than three bytes throws
 * ArrayIndexOutOfBoundsException, and null throws NullPointerException.
 */
package com.dorsario.lock.nfclibrary.protocol;

public class ResponseCheck extends CommandBytes {

    public static final byte[] RESPONSE_TEMPLATE = new byte[]
            {
                    1, 1, 6,
                    10, 11, 12, 13, 14, 15
            };


    public static boolean isResultSuccess(byte[] result) {
        return result[2] == 0x04;
    }

}
