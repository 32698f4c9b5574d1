/*
 * Drives one firmware upgrade session for one lock. attach loads the image and opens a GATT link.
 * The GATT callback then finds the lock service, enables reply notifications and reports onReady.
 * startUpgrade streams the header and the blocks on a background thread, and that thread waits on
 * a semaphore that each write callback releases. Meanwhile notifications pile up in a reply buffer
 * until the lock's verdict arrives. The callback thread, the upgrade thread and the main thread
 * share state through volatile flags and the semaphore; attach must run first, and onDestroy ends
 * the session for good.
 */
package com.dorsario.lock.library.firmware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorsario.lock.library.GattConnector;
import com.dorsario.lock.library.crypto.Crc16;
import com.dorsario.lock.library.util.ByteConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Upgrades a lock's firmware over BLE. The image is read from the app's files directory,
 * {@code firmware/<MAC without colons>.bin}, else it is the one shipped with the app
 * ({@link #SHIPPED_IMAGE} in assets).
 * <p>
 * Over the lock service of GattConnector: the header "OAD" + image length (4 bytes) + CRC16 of
 * the image (2 bytes) and then each 16-byte block, prefixed by its index (2 bytes), are written to
 * {@link #IMAGE_UUID}; every write waits for its write callback. The lock answers on the reply
 * characteristic with "OADSUCC" once the image checks out, or "OADFAIL". All numbers are big-endian.
 * <p>
 * The listener hears onReady when the lock is connected and an image is there (and again after a
 * failed attempt), onProgress in percent, and onUpgradeSuccess; all on the main thread.
 */
public class FirmwareUpgrader {
    public interface UpgradeListener {
        void onProgress(int percent);

        void onReady();

        void onUpgradeSuccess();
    }

    /** Image header and blocks are written here. */
    public static final UUID IMAGE_UUID = GattConnector.IMAGE_UUID;
    public static final int BLOCK_SIZE = 16;
    /** The image shipped with the app (assets). */
    public static final String SHIPPED_IMAGE = "firmware/lock.bin";

    private static final String TAG = "FirmwareUpgrader";
    /**
     * How long each write waits for its callback before the upgrade thread goes on.
     */
    private static final long WRITE_ACK_MS = 2000;

    private final String mac;
    private final UpgradeListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Starts with no permits. Each onCharacteristicWrite, each link-down callback and onDestroy
     * adds one, and write drains old permits before waiting.
     */
    private final Semaphore writeAck = new Semaphore(0);
    private Context context;
    /**
     * Volatile because the GATT callback thread changes these while the upgrade and main threads
     * read them; gatt is null whenever no link is open.
     */
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic image;
    private volatile boolean linkReady;
    private volatile boolean upgrading;
    /**
     * Only onDestroy sets this and nothing clears it, so a destroyed upgrader is never
     * reconnected.
     */
    private volatile boolean destroyed;
    /**
     * Collects notification text across calls, since a verdict may arrive in pieces. It is guarded
     * by its own monitor and emptied at each startUpgrade.
     */
    private final StringBuilder reply = new StringBuilder();
    /**
     * Null when loadImage failed; then onReady is never posted and startUpgrade returns at once.
     */
    private byte[] firmware;

    public FirmwareUpgrader(String mac, UpgradeListener listener) {
        this.mac = mac;
        this.listener = listener;
    }

    /** Loads the image and connects to the lock. */
    public void attach(Context ctx) {
        // Keeps the application context, which is what connectGatt and loadImage use from here on.
        context = ctx.getApplicationContext();
        firmware = loadImage();
        connect();
    }

    /** Reconnects a link that dropped while the screen was away. */
    public void onResume() {
        // Reconnects only when attach has run, no link object exists (close sets gatt to null), no
        // upgrade is running and onDestroy was not called.
        if (context != null && gatt == null && !upgrading && !destroyed) {
            connect();
        }
    }

    public void onDestroy() {
        // destroyed is set before close so fail and onLinkReady post nothing more. The release
        // wakes an upgrade thread waiting in write, which then finds gatt null and stops.
        destroyed = true;
        upgrading = false;
        close();
        writeAck.release();
    }

    /** Sends the image; does nothing until onReady was called. */
    public void startUpgrade() {
        // Returns quietly when the link is not ready, no image is loaded, or an upgrade is already
        // running.
        if (!linkReady || firmware == null || upgrading) {
            return;
        }
        upgrading = true;
        // Clears an earlier OADFAIL so it is not read as the answer to this attempt.
        synchronized (reply) {
            reply.setLength(0);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A write failure, link loss, a refusal or onDestroy during the send all end here
                // in fail, which offers onReady again if the link is still up.
                if (!sendImage()) {
                    fail("writing the image failed");
                }
            }
        }, "firmware-upgrade").start();
    }

    private byte[] loadImage() {
        // For "AA:BB:CC:DD:EE:FF" this is firmware/AABBCCDDEEFF.bin under the files directory; the
        // shipped asset is opened only when that file is absent.
        File file = new File(new File(context.getFilesDir(), "firmware"), mac.replace(":", "").toUpperCase() + ".bin");
        try (InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(SHIPPED_IMAGE)) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
            return data.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "cannot read the firmware image", e);
            return null;
        }
    }

    private void connect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, with Bluetooth off or with a malformed MAC, no link is opened and
        // the listener hears nothing.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            Log.w(TAG, "Bluetooth off or bad address " + mac);
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // From API 23 the LE transport is asked for explicitly; autoConnect false makes a direct
        // connection attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, false, callback);
        }
    }

    private void close() {
        linkReady = false;
        // gatt is cleared before disconnecting so that callbacks still arriving from this link
        // fail the g != gatt test.
        BluetoothGatt g = gatt;
        gatt = null;
        image = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    private boolean sendImage() {
        // Header layout: bytes 0–2 are "OAD", bytes 3–6 the image length, bytes 7–8 the CRC16 of
        // the whole image.
        byte[] header = new byte[9];
        System.arraycopy("OAD".getBytes(StandardCharsets.US_ASCII), 0, header, 0, 3);
        int length = firmware.length;
        header[3] = (byte) (length >>> 24);
        header[4] = (byte) (length >>> 16);
        header[5] = (byte) (length >>> 8);
        header[6] = (byte) length;
        ByteConverter.putShort((short) Crc16.calculate(firmware, length), header, 7);
        if (!write(header)) {
            return false;
        }
        // Ceiling division. A 1000-byte image gives (1000+15)/16 = 63 blocks, and the last one
        // holds 1000 − 62·16 = 8 bytes. An empty image gives no blocks, so only the header is
        // sent.
        int blocks = (length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        int lastPercent = -1;
        // Testing upgrading on each round stops the send once onDestroy, link loss or OADFAIL
        // clears it.
        for (int i = 0; i < blocks && upgrading; i++) {
            int size = Math.min(BLOCK_SIZE, length - i * BLOCK_SIZE);
            byte[] block = new byte[2 + size];
            // The cast keeps the low 16 bits of i, so indices repeat after 65536 blocks, that is,
            // for images over 1 MiB.
            ByteConverter.putShort((short) i, block, 0);
            System.arraycopy(firmware, i * BLOCK_SIZE, block, 2, size);
            if (!write(block)) {
                return false;
            }
            // Whole-number percent, posted only when it changes. With 63 blocks the first block
            // gives 100/63 = 1 and the last gives 6300/63 = 100.
            final int percent = (i + 1) * 100 / blocks;
            if (percent != lastPercent) {
                lastPercent = percent;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(percent);
                    }
                });
            }
        }
        // False when the loop stopped because upgrading was cleared, so the caller treats a send
        // that was cut short as failed.
        return upgrading;
    }

    private boolean write(byte[] data) {
        BluetoothGatt g = gatt;
        // Reads both volatile fields once, since the callback thread may set them to null during
        // the write.
        BluetoothGattCharacteristic c = image;
        if (g == null || c == null) {
            return false;
        }
        // Drops permits left over from earlier releases so the wait below is for this write.
        writeAck.drainPermits();
        // The default write type asks for a response, and that response produces
        // onCharacteristicWrite.
        c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        c.setValue(data);
        if (!g.writeCharacteristic(c)) {
            return false;
        }
        try {
            // Whether a permit came or the wait ran out, the outcome is then decided only by
            // whether the link is still open.
            writeAck.tryAcquire(WRITE_ACK_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports the write as failed.
            Thread.currentThread().interrupt();
            return false;
        }
        return gatt != null;
    }

    private void fail(String why) {
        Log.w(TAG, "upgrade of " + mac + " failed: " + why);
        upgrading = false;
        // onReady is posted again only while the link is up and the upgrader has not been
        // destroyed, so the screen can offer another attempt.
        if (!destroyed && linkReady) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReady();
                }
            });
        }
    }

    private void onLinkReady() {
        linkReady = true;
        // linkReady is set even without an image, but onReady needs both the link and the image.
        if (firmware != null && !destroyed) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReady();
                }
            });
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Ignores callbacks from a link that close has already dropped or that a newer connect
            // replaced.
            if (g != gatt) {
                return;
            }
            // Only a successful connect starts service discovery; any other state or status is
            // handled as the link going down.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                g.discoverServices();
            } else {
                boolean wasUpgrading = upgrading;
                close();
                if (wasUpgrading) {
                    upgrading = false;
                    Log.w(TAG, "link lost during the upgrade");
                }
                // Wakes the upgrade thread waiting in write, which then sees gatt null and fails.
                writeAck.release();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(GattConnector.SERVICE_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(GattConnector.NOTIFY_UUID);
            image = service == null ? null : service.getCharacteristic(IMAGE_UUID);
            // Both the image characteristic and the reply characteristic must exist; otherwise the
            // link is closed and onReady never comes.
            if (image == null || notify == null) {
                Log.w(TAG, "lock has no firmware service");
                close();
                return;
            }
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor cccd = notify.getDescriptor(GattConnector.CCCD_UUID);
            // Without a CCCD the link counts as ready at once. Otherwise readiness waits for
            // onDescriptorWrite to confirm that notifications are on.
            if (cccd == null) {
                onLinkReady();
            } else {
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(cccd);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onLinkReady();
            } else {
                close();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Any status counts as the acknowledgement; write judges success by the link alone.
            writeAck.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Only the reply characteristic feeds the buffer.
            if (!GattConnector.NOTIFY_UUID.equals(characteristic.getUuid())) {
                return;
            }
            String text;
            synchronized (reply) {
                reply.append(new String(characteristic.getValue(), StandardCharsets.ISO_8859_1));
                text = reply.toString();
            }
            // OADSUCC is tested first, so a buffer holding both verdicts counts as success.
            // onProgress(100) is posted before onUpgradeSuccess.
            if (text.contains("OADSUCC")) {
                upgrading = false;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(100);
                        listener.onUpgradeSuccess();
                    }
                });
            } else if (text.contains("OADFAIL")) {
                fail("the lock refused the image");
            }
        }
    };
}
