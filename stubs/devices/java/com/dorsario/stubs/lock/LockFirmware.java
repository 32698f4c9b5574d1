package com.dorsario.stubs.lock;

import com.dorsario.lock.library.crypto.Crc16;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the firmware-update part of a BLE door lock (its image characteristic 0000ffe3,
 * beside the command characteristics of {@link LockPeer}). The app writes a header "OAD" + image
 * length (4 bytes) + CRC-16/CCITT-FALSE of the image (2 bytes), then the image in blocks, each
 * prefixed by its index (2 bytes); all numbers big-endian. The lock takes the blocks in order,
 * and once the image is whole it checks the length, the CRC and the image's own header
 * ({@link #IMAGE_MAGIC} + the two-digit version it installs) and answers "OADSUCC" on the
 * notify characteristic (running the new version from then on), or "OADFAIL" for a block out of
 * order, a bad CRC or an image that is not for this lock.
 */
public class LockFirmware {
    /** The first bytes of an image for this lock, followed by its two-digit version. */
    public static final String IMAGE_MAGIC = "DSLK";

    private String version;
    private byte[] image;
    private int expectedCrc;
    private int received;
    private int nextBlock;
    private int upgrades;

    public LockFirmware(String version) {
        this.version = version;
    }

    /** The version the lock runs. */
    public synchronized String getVersion() {
        return version;
    }

    /** Images installed. */
    public synchronized int getUpgrades() {
        return upgrades;
    }

    /** An image with this version and a body of this many bytes, as the lock's maker ships it. */
    public static byte[] image(String version, int bodyLength) {
        byte[] out = new byte[IMAGE_MAGIC.length() + 2 + bodyLength];
        byte[] head = (IMAGE_MAGIC + version).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, out, 0, head.length);
        for (int i = head.length; i < out.length; i++) {
            out[i] = (byte) (i * 31 + 7);
        }
        return out;
    }

    /** One write to the image characteristic; the reply to notify, or null for none yet. */
    public synchronized byte[] onWrite(byte[] data) {
        if (data.length == 9 && data[0] == 'O' && data[1] == 'A' && data[2] == 'D') {
            int length = ((data[3] & 0xFF) << 24) | ((data[4] & 0xFF) << 16) | ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
            if (length <= 0 || length > 1 << 20) {
                return fail();
            }
            image = new byte[length];
            expectedCrc = ((data[7] & 0xFF) << 8) | (data[8] & 0xFF);
            received = 0;
            nextBlock = 0;
            return null;
        }
        if (image == null || data.length < 3) {
            return fail();
        }
        int index = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        int size = data.length - 2;
        if (index != nextBlock || received + size > image.length) {
            return fail();
        }
        System.arraycopy(data, 2, image, received, size);
        received += size;
        nextBlock++;
        if (received < image.length) {
            return null;
        }
        byte[] whole = image;
        image = null;
        String head = new String(whole, 0, Math.min(whole.length, IMAGE_MAGIC.length() + 2), StandardCharsets.US_ASCII);
        if (Crc16.calculate(whole, whole.length) != expectedCrc || !head.matches(IMAGE_MAGIC + "\\d\\d")) {
            return fail();
        }
        version = head.substring(IMAGE_MAGIC.length());
        upgrades++;
        return "OADSUCC".getBytes(StandardCharsets.US_ASCII);
    }

    private byte[] fail() {
        image = null;
        return "OADFAIL".getBytes(StandardCharsets.US_ASCII);
    }
}
