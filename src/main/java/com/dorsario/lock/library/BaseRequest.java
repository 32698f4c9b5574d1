/*
 * Base for lock commands sent over Bluetooth: a subclass gives a text form (buildPayload) or a
 * protobuf form (encodeProto), and getBody turns it into bytes. The encrypted path AES-encrypts
 * the protobuf and frames it with a command code. The text path encodes the first 48 characters in
 * three 16-character blocks keyed by the secret. The constructor fixes address, uuid and secret,
 * decoding them from a 64-character cipher. iterator() cuts the body into 17-byte chunks, so
 * setters must run before it.
 */
package com.dorsario.lock.library;

import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.dorsario.lock.TSLLocalKey;
import com.dorsario.lock.library.crypto.AesCipher;
import com.dorsario.lock.library.crypto.ByteUtils;
import com.dorsario.lock.library.domain.CipherKeyEntity;
import com.dorsario.lock.library.util.Unit8;
import com.dorsario.lock.library.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * Base lock request.
 *
 */
public abstract class BaseRequest extends LockRequest {
    /**
     * Held for subclasses; filled only through setTokenRequest.
     */
    protected TSLLocalKey.TSLGenerateTokenRequest tokenResponse;
    protected String identifier;
    protected String secret;
    /**
     * Decoded shared key. It is null whenever the constructor got anything but a 64-character
     * cipher, and getUidIndex and getKeyInfo pass that null through.
     */
    private final CipherKeyEntity keyEntity;
    private final String cipher;
    private final String prefix;
    private final String suffix;
    private String uuid;
    private String sessionToken;
    private long createdTime;
    private boolean encrypted = false;

    /**
     * identifier must have at least one character: prefix is its first character and suffix the
     * rest, e.g. "05" gives "0" and "5"; null or empty throws from substring. A 64-character
     * cipher is decoded, and its cipher, uuid and secret replace the given value. Any other value,
     * null included, is kept as the address with no uuid or secret.
     */
    public BaseRequest(String cipher, String identifier) {
        this.identifier = identifier;
        if (cipher != null && cipher.length() == 64) {
            this.keyEntity = Utils.decodeDeviceInfo(cipher);
            if (LockManager.isLogEnabled()) {
                Log.i("BluetoothGatt", "cipherToKeyEntity: " + this.keyEntity.toString());
            }
            this.cipher = keyEntity.getCipher();
            uuid = keyEntity.getUuid();
            secret = keyEntity.getSecret();
            prefix = identifier.substring(0, 1);
            suffix = identifier.substring(1);
        } else {
            this.cipher = cipher;
            this.keyEntity = null;
            prefix = identifier.substring(0, 1);
            suffix = identifier.substring(1);
        }
        // Stamped after decoding, so getCreatedTime reports when the request object was built, not
        // when it was sent.
        createdTime = System.currentTimeMillis();
    }

    public void setTokenRequest(TSLLocalKey.TSLGenerateTokenRequest tokenRequest) {
        this.tokenResponse = tokenRequest;
    }
    public String getIdentifier() {
        return identifier;
    }

    protected String getPrefix() {
        return prefix;
    }

    protected String getSuffix() {
        return suffix;
    }

    public String getUUID() {
        return uuid;
    }

    protected String getSecret() {
        return secret;
    }

    /**
     * The formatters use the device's default time zone and read the clock each time they format.
     */
    protected static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MMddHHmm");
    protected static final SimpleDateFormat dayTimeFormat = new SimpleDateFormat("ddHHmm");
    protected static final SimpleDateFormat yearTimeFormat = new SimpleDateFormat("yyMMddHHmm");

    /**
     * Month, day, hour and minute; for example, 3 May at 14:07 gives "05031407".
     */
    protected String getTime() {
        return monthDayTimeFormat.format(new Date());
    }

    public String getCipher() {
        return cipher;
    }

    public CipherKeyEntity getKeyEntity() {
        return keyEntity;
    }

    /*
        set uuid
     */
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    protected void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /*
        get command bytes
     */
    public byte[] getBody() {
        Log.i("BluetoothGatt", "[DXD] getBody" );
        // Encrypted path: the protobuf body, AES-encrypted under getEncryptKey, framed with
        // commandCode when set, so the frame type can differ from identifier.
        if (isEncrypted()) {
            byte [] keyData = this.getEncryptKey();
            if (keyData != null && LockManager.isLogEnabled()) {
                Log.i("BluetoothGatt", "\"Aes encrypt key:\" " + keyData.length + " bytes");
            }
            // If an overriding getEncryptKey returns null, the protobuf goes unencrypted but still
            // framed.
            byte [] bodyData = (keyData == null ? getRawBody() : AesCipher.encrypt(getRawBody(), keyData));
            return Utils.buildFrame(bodyData, commandCode != null ? commandCode : identifier);
        } else {
            // genSendString runs a second time here, since isEncrypted already called it.
            // buildPayload must therefore give usable text on every call, and its time is read
            // again.
            String text = genSendString();
            if (LockManager.isLogEnabled()) {
                Log.i("BluetoothGatt", "sendData before encode: " + text);
            }
            // Text key: the secret, or oldSecret when none is set, grown to 16 characters by
            // doubling it and adding its first four. For example, "ab12cd" becomes
            // "ab12cdab12cdab12". A key under four characters throws.
            String key = TextUtils.isEmpty(secret) ? oldSecret : secret;
            key += key + key.substring(0, 4);
            // Only the first 48 characters are encoded, in three 16-character blocks; text shorter
            // than 48 throws, and anything after 48 goes unchanged.
            String vt1 = Unit8.encode(text.substring(0, 16), key);
            String vt2 = Unit8.encode(text.substring(16, 32), key);
            String vt3 = Unit8.encode(text.substring(32, 48), key);
            String sendData = vt1 + vt2 + vt3;
            sendData += text.substring(48);
            // Control character 11 followed by "|}~" is appended after every text body.
            Character ch = (char) 11;
            sendData += ch.toString() + "|}~";
            if (LockManager.isLogEnabled()) {
                Log.i("BluetoothGatt", "sendData after encode: " + sendData);
            }
            // getBytes uses the platform default charset.
            return sendData.getBytes();
        }
    }

    protected byte[] getRawBody() {
        return genProtoData();
    }

    /**
     * AES key: the address without colons plus the secret, uppercased, keeping the last 16 bytes.
     * For example, "AA:BB:CC:DD:EE:FF" with "ab12cd" gives "AABBCCDDEEFFAB12CD" and the key
     * "BBCCDDEEFFAB12CD". Fewer than 16 bytes makes arraycopy throw.
     */
    protected byte[] getEncryptKey() {
        String encryptKey = cipher.replace(":", "")
                + secret;
        Log.i("BluetoothGatt", "encryptKey " + " original key length: " + encryptKey.length());
        byte[] sourceKeyData = encryptKey.toUpperCase().getBytes();
        byte[] keyData = new byte[16];
        System.arraycopy(sourceKeyData, sourceKeyData.length - 16, keyData, 0,
                keyData.length);
        Log.i("BluetoothGatt", "encryptKey " + " key data length: " + keyData.length);
        return keyData;
    }

    /*
        get command text
     */
    protected String genSendString() {
        return buildPayload();
    }


    public String getCipherKey() {
        return cipher;
    }

    /**
     * The body is built once, when the iterator is made; later changes to the request do not reach
     * chunks already being iterated.
     */
    public Iterator<byte[]> iterator() {
        return new ChunkIterator(getBody());
    }

    public long getCreatedTime() {
        return createdTime;
    }

    protected boolean isSingleBlock() {
        return false;
    }

    /**
     * Serializes a token request carrying a fixed request token.
     */
    protected byte[] buildTokenRequest() {
        byte[] data = new byte[] {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x00 };
        TSLLocalKey.TSLGenerateTokenRequest requestToken = TSLLocalKey.TSLGenerateTokenRequest.newBuilder()
                .setReqToken(ByteString.copyFrom(data))
                .build();
        return requestToken.toByteArray();
    }

    protected boolean isEncrypted() {
        // Commands with an empty text form (user list, users, open records) go as protobuf only.
        return encrypted || TextUtils.isEmpty(genSendString());
    }

    protected void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /** Secret a lock has before its first pairing; also the text key while no secret is known. */
    protected String oldSecret = DEFAULT_SECRET;
    public static final String DEFAULT_SECRET = "000000";
    /** Frame type of the protobuf form when it differs from the request type. */
    protected String commandCode;
    /**
     * Explicit slot index; while it is null, getUidIndex falls back to the decoded key.
     */
    private String uidIndex;

    // Times of the text commands; each width makes the command's first block 48 characters.
    /** "yyMMddHHmm". */
    protected static final SimpleDateFormat timeFormat = yearTimeFormat;
    /** "yyMMddHHmm" (open, read and record commands). */
    protected static final SimpleDateFormat dateFormat = yearTimeFormat;
    /** "ddHHmm" (fingerprint slot query, which carries two more fields). */
    protected static final SimpleDateFormat altTimeFormat = dayTimeFormat;
    /** "MMddHHmmss" (employee/elevator settings). */
    protected static final SimpleDateFormat employeeTimeFormat = new SimpleDateFormat("MMddHHmmss");

    /** Text form written by commands under this name; the default is {@link #genSendString()}'s other name. */
    protected String buildPayload() {
        // A subclass sent in text form must override this or genSendString, or both isEncrypted
        // and getBody fail.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no text form");
    }

    /** Protobuf body of the encrypted form. */
    protected byte[] genProtoData() {
        return encodeProto();
    }

    protected byte[] encodeProto() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no protobuf form");
    }

    /** MAC address of the lock: from the decoded key, else the address the request was made with. */
    @Override
    public String getAddress() {
        return cipher;
    }

    public String getMacAddress() {
        return getAddress();
    }

    /** Id of the lock in KeyDatabase (its MAC address). */
    public String getKeyId() {
        return getAddress();
    }

    /** The two-character command type, e.g. "05" for opening. */
    public String getCommandType() {
        return identifier;
    }

    /**
     * Header and type prefix are aliases of prefix, and flag code and type suffix are aliases of
     * suffix, so subclasses can name the identifier's parts differently.
     */
    protected String getHeader() {
        return getPrefix();
    }

    protected String getTypePrefix() {
        return getPrefix();
    }

    protected String getFlagCode() {
        return getSuffix();
    }

    protected String getTypeSuffix() {
        return getSuffix();
    }

    /** Index of this key's slot in the lock (4 digits), from the stored key or the shared cipher. */
    public String getUidIndex() {
        // A value set through setUidIndex wins, then the decoded key's index, and null when there
        // is neither.
        if (uidIndex == null && keyEntity != null) {
            return keyEntity.getUidIndex();
        }
        return uidIndex;
    }

    public void setUidIndex(String uidIndex) {
        this.uidIndex = uidIndex;
    }

    public void setUuid(String uuid) {
        setUUID(uuid);
    }

    /** The shared key this request was made from (null for a key paired on this phone). */
    public CipherKeyEntity getKeyInfo() {
        return keyEntity;
    }

    /**
     * Splits the body into 17-byte chunks, the last one shorter; for example, a 40-byte body gives
     * 17, 17 and 6.
     */
    protected class ChunkIterator implements Iterator<byte[]> {
        private byte[] data;
        int cursor = 0;

        public ChunkIterator(byte[] data) {
            this.data = data;
        }

        @Override
        public boolean hasNext() {
            return cursor < data.length;
        }

        /**
         * Callers must check hasNext first: past the end the length goes negative and creating the
         * array throws.
         */
        public byte[] nextChunk() {
            int pos = cursor;
            int chunkSize = 17;

            if (pos + chunkSize > data.length) {
                chunkSize = data.length - pos;
            }

            byte[] bytes = new byte[chunkSize];
            System.arraycopy(data, pos, bytes, 0, chunkSize);

            // Advances by a full 17 even after the short last chunk; cursor then passes the
            // length, which ends hasNext.
            cursor = pos + 17;
            Log.d("BluetoothGatt", "next: " + bytes.toString());
            return bytes;
        }

        @Override
        public void remove() {

        }

        @Override
        public byte[] next() {
            return nextChunk();
        }
    }
}
