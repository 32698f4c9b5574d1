/*
 * Exposes a fixed command byte sequence; getCommandBytes returns a fresh copy on each call, so
 * changing the result leaves the shared array intact.
 */
package com.dorsario.lock.nfclibrary.protocol;

public class CommandBytes {

    public static final byte[] COMMAND_BYTES = new byte[]{
            0x6e, // n
            0x66, // f
            0x63, // c
            0x5f, // _
            0x6f, // o
            0x70, // p
            0x65, // e
            0x6e  // n
    };

    public static byte[] getCommandBytes() {
        return COMMAND_BYTES.clone();
    }


}
