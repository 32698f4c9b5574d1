package com.dorsario.lock.library;

import android.content.Context;

import com.dorsario.lock.library.AppResources.StringIds;
import com.dorsario.lock.library.crypto.AesCipher;
import com.dorsario.lock.library.crypto.Crc16;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The reply of a lock to one request. The transport feeds it the notified chunks through
 * {@link #append(byte[])} until a whole reply is in, then {@link #parse(byte[])} sets the status:
 * 0 for success, else an error code.
 * <p>
 * A text reply ends with the same terminator as a request ("\u000B|}~") and is handed to
 * parseData/parseResponse; a protobuf reply comes framed as 0x43 0x59 len type body CRC16 and its
 * body is handed to parseProtobuf. Subclasses override one name of each pair.
 */
public abstract class LockResult {
    /** End of every text frame, request or reply. */
    public static final String TERMINATOR = (char) 0x0B + "|}~";

    private String address;
    private String password;
    private boolean connected;
    private int status = -1;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public LockResult(String address) {
        this.address = address;
    }

    // ---- hooks for the reply classes ----

    protected int parseData(String data) {
        return parseResponse(data);
    }

    protected int parseResponse(String response) {
        return 100004;
    }

    protected boolean isDataComplete(String data) {
        return isResponseComplete(data);
    }

    protected boolean isResponseComplete(String response) {
        return response.contains("SUCC") || response.toUpperCase().contains("FAIL");
    }

    protected int parseProtobuf(byte[] body) {
        return 3002;
    }

    // ---- used by the transport ----

    /** Drops what was received so far, before a request is (re)sent. */
    public synchronized void reset() {
        received.reset();
        status = -1;
    }

    /** Drops the received bytes but keeps the status (between the replies of a stepped operation). */
    public synchronized void clearReceived() {
        received.reset();
    }

    /** Adds one notified chunk; true once the whole reply is in. */
    public synchronized boolean append(byte[] chunk) {
        if (chunk != null) {
            received.write(chunk, 0, chunk.length);
        }
        byte[] data = received.toByteArray();
        if (isFrame(data)) {
            return data.length >= (data[2] & 0xFF) + 6;
        }
        return new String(data, StandardCharsets.ISO_8859_1).contains(TERMINATOR);
    }

    /**
     * Parses the reply received so far and returns the status. aesKey decrypts a framed body when
     * the request was sent encrypted, else null.
     */
    public synchronized int parse(byte[] aesKey) {
        byte[] data = received.toByteArray();
        try {
            if (isFrame(data)) {
                int len = data[2] & 0xFF;
                if (data.length < len + 6) {
                    status = 100004;
                } else {
                    int crc = Crc16.calculate(data, len + 4);
                    int sent = ((data[len + 4] & 0xFF) << 8) | (data[len + 5] & 0xFF);
                    if (crc != sent) {
                        status = 100004;
                    } else {
                        byte[] body = new byte[len];
                        System.arraycopy(data, 4, body, 0, len);
                        if (aesKey != null) {
                            body = AesCipher.decrypt(body, aesKey);
                        }
                        status = body == null ? 3002 : parseProtobuf(body);
                    }
                }
            } else {
                String text = new String(data, StandardCharsets.ISO_8859_1);
                int end = text.indexOf(TERMINATOR);
                if (end >= 0) {
                    text = text.substring(0, end);
                }
                status = isDataComplete(text) ? parseData(text) : 100004;
            }
        } catch (RuntimeException e) {
            // a reply too short for the fields its parser reads
            status = 100004;
        }
        return status;
    }

    /** Codes of -3000 and below report a step of an operation that goes on (fingerprint enrolment). */
    public static boolean isStep(int status) {
        return status <= -3000;
    }

    private static boolean isFrame(byte[] data) {
        return data.length >= 3 && data[0] == 0x43 && data[1] == 0x59;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** 0 success, a step code (see isStep), else an error code; -1 before a reply. */
    public int getStatus() {
        return status;
    }

    public int getResultCode() {
        return status;
    }

    @Override
    public String toString() {
        return "LockResult{address='" + address + "', status=" + status + "}";
    }

    /**
     * Text for an error code of the library or of the lock: 8001 Bluetooth off, 3006 no BLE,
     * 7001 bad MAC, 7002 bad key, 7003 no local key, 110001/110002 connect timeout, 110003 scan
     * timeout, 100002 busy, 100004 bad reply, 3002 bad protobuf, 4001/4010 wrong (admin)
     * password, 4002 lock full, 4005 key exists; other codes (e.g. 4013 no admin, 4014 only
     * admin, which screens answer with dialogs) as "unknown error (code)".
     */
    public static String getErrorMessage(Context context, int code) {
        int id;
        switch (code) {
            case 8001:
                id = StringIds.please_open_bluetooth;
                break;
            case 3006:
                id = StringIds.device_error_not_ble;
                break;
            case 7001:
            case 7002:
                id = StringIds.unsupported_request;
                break;
            case 7003:
                id = com.dorsario.lock.nfclibrary.ResourceIds.StringIds.open_fair_not_key;
                break;
            case 110001:
                id = StringIds.connection_timed_out_;
                break;
            case 110002:
                id = StringIds.connection_timed_out;
                break;
            case 110003:
                id = StringIds.scan_timed_out;
                break;
            case 100002:
                id = StringIds.try_again_late;
                break;
            case 100004:
                id = StringIds.device_returns_data_format_error;
                break;
            case 3002:
                id = StringIds.error_parsing_error;
                break;
            case 4001:
            case 4010:
                id = StringIds.key_error_password_error;
                break;
            case 4002:
                id = StringIds.key_matching_is_full;
                break;
            case 4005:
                id = StringIds.key_exist;
                break;
            default:
                return context.getString(StringIds.unknown_error) + " (" + code + ")";
        }
        return context.getString(id);
    }
}
