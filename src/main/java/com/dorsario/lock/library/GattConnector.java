/*
 * Runs the link as a chain of GATT callbacks. connect opens the connection,
 * onConnectionStateChange starts discovery, and onServicesDiscovered finds both characteristics
 * and writes the CCCD. onDescriptorWrite, or a missing CCCD, makes the link ready and sends the
 * request. A separate thread writes the chunks, blocking on a semaphore that onCharacteristicWrite
 * releases, while notifications feed the connector's LockResult. Every callback ignores events
 * once the link is cancelled or when they come from a BluetoothGatt other than the current one.
 */
package com.dorsario.lock.library;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The lock link over GATT. It connects to the device LockConnector found, discovers the lock
 * service, enables notifications on the reply characteristic, writes the request in the 17-byte
 * chunks BaseRequest produces (each write waits for the write callback), gathers the notified reply
 * into the LockResult until it is complete, and reports the parsed status: 0 (done) and step
 * codes go to onResponse, other codes to onError. The link stays up for further requests
 * (retryConnect) until cancelConnect.
 * <p>
 * This class connects with the transport Android picks (locks seen by classic discovery);
 * BleConnector forces LE.
 * <p>
 * Link errors, which LockConnector retries: 200001 link lost or not made, 200002 lock service
 * missing, 200003 write or notification setup failed, 200004 no device to connect to (not
 * retried).
 */
public class GattConnector implements ConnectStrategy {
    /** The lock's GATT service. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /** Requests are written here (write with response). */
    public static final UUID WRITE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /** Replies are notified here. */
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /** Firmware images are written here (FirmwareUpgrader). */
    public static final UUID IMAGE_UUID = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");
    /** Client characteristic configuration descriptor. */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final int ERROR_LINK = 200001;
    public static final int ERROR_SERVICE = 200002;
    public static final int ERROR_WRITE = 200003;
    public static final int ERROR_NO_DEVICE = 200004;

    private static final String TAG = "BluetoothGatt";
    /**
     * How long a writer waits for onCharacteristicWrite; when the time runs out, the chunk counts
     * as sent anyway.
     */
    private static final long WRITE_ACK_MS = 1000;

    protected final Context context;
    protected final LockConnector owner;
    /**
     * Starts with no permits; each onCharacteristicWrite adds one, and closeGatt adds one to wake
     * a blocked writer.
     */
    private final Semaphore writeAck = new Semaphore(0);
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic writeCharacteristic;
    private volatile LockCallback callback;
    private volatile boolean ready;
    private volatile boolean cancelled;
    /**
     * True from send until a final reply, a failure or a close; notifications that arrive while it
     * is false are dropped.
     */
    private volatile boolean awaitingReply;

    public GattConnector(Context context, LockConnector owner) {
        this.context = context;
        this.owner = owner;
    }

    /** BluetoothDevice.TRANSPORT_AUTO here; LE for BleConnector. */
    protected int getTransport() {
        return BluetoothDevice.TRANSPORT_AUTO;
    }

    @Override
    public void connect(LockCallback cb) {
        callback = cb;
        cancelled = false;
        ready = false;
        // The device must be set on the connector before connect; without one, the callback gets
        // ERROR_NO_DEVICE and nothing is opened.
        BluetoothDevice device = owner.remoteDevice;
        if (device == null) {
            fail(ERROR_NO_DEVICE);
            return;
        }
        if (LockManager.isLogEnabled()) {
            Log.i(TAG, "connectGatt " + device.getAddress());
        }
        BluetoothGatt g;
        // connectGatt with a transport argument exists from Android M on. Older versions choose
        // the transport themselves, so BleConnector's LE setting has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            g = device.connectGatt(context, false, gattCallback, getTransport());
        } else {
            g = device.connectGatt(context, false, gattCallback);
        }
        if (g == null) {
            fail(ERROR_LINK);
            return;
        }
        gatt = g;
    }

    @Override
    public void retryConnect(LockCallback cb) {
        callback = cb;
        // A ready link sends the new request straight away. Otherwise any half-open link is closed
        // and the full chain starts again.
        if (ready && gatt != null) {
            send();
        } else {
            closeGatt();
            connect(cb);
        }
    }

    @Override
    public void cancelConnect() {
        // Set before closing, so callbacks already under way see it and neither deliver nor fail.
        cancelled = true;
        closeGatt();
    }

    private void closeGatt() {
        ready = false;
        awaitingReply = false;
        BluetoothGatt g = gatt;
        gatt = null;
        writeCharacteristic = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
        owner.getRequest().setConnected(false);
        // Wakes a writer thread blocked in tryAcquire, so it finds gatt null on its next chunk
        // instead of waiting out WRITE_ACK_MS.
        writeAck.release();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (cancelled || g != gatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!g.discoverServices()) {
                    fail(ERROR_SERVICE);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                // Both flags are read before closeGatt clears them. A drop while waiting for a
                // reply has waiting true and reports ERROR_LINK; a drop after a completed reply
                // has ready true and waiting false, so nothing is reported.
                boolean wasReady = ready;
                boolean waiting = awaitingReply;
                closeGatt();
                // A link that drops while idle is only reopened by the next request.
                if (!wasReady || waiting) {
                    fail(ERROR_LINK);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (cancelled || g != gatt) {
                return;
            }
            // A failed discovery or a missing service ends in the same ERROR_SERVICE as missing
            // characteristics.
            BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? g.getService(SERVICE_UUID) : null;
            BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(WRITE_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            if (write == null || notify == null) {
                fail(ERROR_SERVICE);
                return;
            }
            writeCharacteristic = write;
            if (!g.setCharacteristicNotification(notify, true)) {
                fail(ERROR_WRITE);
                return;
            }
            // Without a CCCD, the link is used at once with only the local notification setting.
            BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD_UUID);
            if (cccd == null) {
                onLinkReady();
                return;
            }
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!g.writeDescriptor(cccd)) {
                fail(ERROR_WRITE);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (cancelled || g != gatt || !CCCD_UUID.equals(descriptor.getUuid())) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onLinkReady();
            } else {
                fail(ERROR_WRITE);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Released for every write result, success or not, and without the cancelled or link
            // checks; writeChunk drains stale permits before each chunk.
            writeAck.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (cancelled || g != gatt || !NOTIFY_UUID.equals(characteristic.getUuid()) || !awaitingReply) {
                return;
            }
            onReplyChunk(characteristic.getValue());
        }
    };

    private void onLinkReady() {
        ready = true;
        owner.getRequest().setConnected(true);
        send();
    }

    /** Writes the current request of the connector, chunk by chunk, on a thread of its own. */
    private void send() {
        final BaseRequest request = owner.getRequest();
        final LockResult result = owner.getResult();
        // The result is cleared before writing, so reply bytes from an earlier request are not
        // mixed in.
        result.reset();
        // Set before the thread starts, so a reply that arrives quickly is not dropped by
        // onCharacteristicChanged.
        awaitingReply = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Iterator<byte[]> chunks;
                // An encoding failure is not treated as a link error: the link stays up and the
                // callback gets status 7002 through deliver.
                try {
                    chunks = request.iterator();
                } catch (RuntimeException e) {
                    Log.e(TAG, "request cannot be encoded", e);
                    awaitingReply = false;
                    deliver(7002, result);
                    return;
                }
                // A cancel stops the loop between chunks; a failed chunk ends the request with
                // ERROR_WRITE and leaves the rest unsent.
                while (chunks.hasNext() && !cancelled) {
                    if (!writeChunk(chunks.next())) {
                        fail(ERROR_WRITE);
                        return;
                    }
                }
            }
        }, "lock-write").start();
    }

    private boolean writeChunk(byte[] chunk) {
        // Drops permits left over from earlier acknowledgements or a close, so the wait below
        // belongs to this chunk.
        writeAck.drainPermits();
        // Makes up to three tries when writeCharacteristic refuses, sleeping 20 ms after each
        // refusal, so about 60 ms in all before returning false.
        for (int attempt = 0; attempt < 3; attempt++) {
            BluetoothGatt g = gatt;
            BluetoothGattCharacteristic c = writeCharacteristic;
            if (g == null || c == null) {
                return false;
            }
            c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            c.setValue(chunk);
            if (g.writeCharacteristic(c)) {
                try {
                    if (!writeAck.tryAcquire(WRITE_ACK_MS, TimeUnit.MILLISECONDS)) {
                        Log.w(TAG, "no write confirmation, going on");
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
                return true;
            }
            LockConnector.sleepMillis(20);
        }
        return false;
    }

    private void onReplyChunk(byte[] value) {
        LockResult result = owner.getResult();
        // append returning false means the reply is still incomplete, so the chunk is only stored
        // and nothing is delivered yet.
        if (!result.append(value)) {
            return;
        }
        BaseRequest request = owner.getRequest();
        byte[] key = request.isEncrypted() ? request.getEncryptKey() : null;
        int status = result.parse(key);
        // A step of a longer operation (fingerprint enrolment sends one reply per step, -3000 to
        // -3003): report it and wait for the next reply on the same request.
        awaitingReply = LockResult.isStep(status);
        if (awaitingReply) {
            // Clears the gathered bytes so the next step's reply is assembled from scratch; the
            // parsed status is still delivered below.
            result.clearReceived();
        }
        if (LockManager.isLogEnabled()) {
            Log.i(TAG, "reply parsed, status " + status + ": " + result);
        }
        deliver(status, result);
    }

    /**
     * The callback is read once into a local because connect and retryConnect may replace it from
     * another thread.
     */
    private void deliver(int status, LockResult result) {
        LockCallback cb = callback;
        if (cb == null || cancelled) {
            return;
        }
        // For example, status 0 or a step such as -3001 reaches onResponse with the result; any
        // other parsed code goes to onError alone.
        if (status == 0 || LockResult.isStep(status)) {
            cb.onResponse(result);
        } else {
            cb.onError(status);
        }
    }

    /**
     * Clears awaitingReply first, so notifications that arrive after the failure are not parsed
     * into the result.
     */
    private void fail(int code) {
        awaitingReply = false;
        LockCallback cb = callback;
        if (cb != null && !cancelled) {
            cb.onError(code);
        }
    }
}
