/*
 * Base for APDU commands that holds the raw frame bytes. The defaults send the frame unchanged,
 * expect length 0, ignore state updates and return an empty payload, and toString prints the frame
 * as hex.
 */
package com.dorsario.lock.nfclibrary.apdu;

import com.dorsario.lock.nfclibrary.utils.HexUtils;

abstract class AbstractApdu implements ApduCommand {

    protected byte[] data;

    public AbstractApdu(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] processCommand(byte state) {
        return data;
    }

    @Override
    public byte getExpectedLength() {
        return 0;
    }

    @Override
    public void updateState(byte state) {

    }

    @Override
    public byte[] getPayload() {
        return new byte[0];
    }

    @Override
    public String toString() {
        return HexUtils.bytesToHex(data);
    }
}
