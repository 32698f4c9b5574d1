/*
 * Contract for frames handled by the NFC state machine: processCommand gives the reply bytes for a
 * state, and updateState adjusts the frame. Each six-byte status constant repeats one code byte,
 * and DEFAULT_STATUS equals FAILURE_STATUS.
 */
package com.dorsario.lock.nfclibrary.apdu;

public interface ApduCommand {

    byte[] DEFAULT_STATUS = {0x0C, 0x0C, 0x0C, 0x0C, 0x0C, 0x0C};

    byte[] RETRY_STATUS = {0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x0A};

    byte[] REQUEST_KEY_STATUS = {0x0B, 0x0B, 0x0B, 0x0B, 0x0B, 0x0B};
    byte[] FAILURE_STATUS = {0x0C, 0x0C, 0x0C, 0x0C, 0x0C, 0x0C};
    byte[] UNKNOWN_STATUS = {0x0D, 0x0D, 0x0D, 0x0D, 0x0D, 0x0D};
    byte[] OPEN_RESULT_STATUS = {0x0E, 0x0E, 0x0E, 0x0E, 0x0E, 0x0E};
    byte[] KEY_ERROR_STATUS = {0x0F, 0x0F, 0x0F, 0x0F, 0x0F, 0x0F};

    byte getExpectedLength();

    byte[] processCommand(byte state);

    void updateState(byte state);

    byte[] getPayload();

}
