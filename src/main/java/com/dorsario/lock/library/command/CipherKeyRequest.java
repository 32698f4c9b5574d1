/*
 * Sends a cipher key to the lock as a type "05" text request. A cipher of exactly 64 characters is
 * decoded into a key entity, and that entity's key, uid index, UUID and secret fill this request;
 * any other value is kept as the key itself. buildPayload joins the header fields, the key without
 * colons and a "####" filler. getBody then appends a terminator and converts the result to bytes.
 */
package com.dorsario.lock.library.command;

import android.util.Log;

import com.dorsario.lock.library.BaseRequest;
import com.dorsario.lock.library.LockManager;
import com.dorsario.lock.library.domain.CipherKeyEntity;
import com.dorsario.lock.library.util.Utils;

import java.util.Date;

public class CipherKeyRequest extends BaseRequest {

    private String cipherKey;

    public CipherKeyRequest(String uuid, String cipher) {
        super(uuid, "05");

        // Decoding happens only at exactly 64 characters. A null cipher, or one of any other
        // length, skips it and leaves the UUID and secret unchanged.
        if (cipher != null && cipher.length() == 64) {
            CipherKeyEntity cipherKeyEntity = Utils.decodeDeviceInfo(cipher);
            if (LockManager.isLogEnabled())
                Log.i("BluetoothGatt", "cipherToKeyEntity decoded");
            this.cipherKey = cipherKeyEntity.getKey();
            setUidIndex(cipherKeyEntity.getUidIndex());
            setUUID(cipherKeyEntity.getUuid());
            setSecret(cipherKeyEntity.getSecret());
        } else {
            this.cipherKey = cipher;
        }
    }

    @Override
    public byte[] getBody() {
        String body = buildPayload();
        // The terminator is the control character 0x0B followed by "|}~". getBytes encodes with
        // the platform default charset.
        String endString = String.valueOf((char) 0x0B) + "|}~";

        String sendData = body + endString;
        if (LockManager.isLogEnabled()) Log.i("BluetoothGatt", "sendData after encode, length: " + sendData.length());
        return sendData.getBytes();
    }

    @Override
    protected String buildPayload() {
        StringBuilder sb = new StringBuilder(64);

        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". A null cipherKey
        // makes this line throw NullPointerException.
        sb.append(getTypePrefix())
                .append(getUUID())
                .append(getSecret())
                .append(getTime())
                .append(getUidIndex())
                .append(getTypeSuffix())
                .append(cipherKey.replace(":", ""))
                .append("####");

        return sb.toString();
    }

    @Override
    protected String getTime() {
        return timeFormat.format(new Date());
    }


    @Override
    public String getCipherKey() {
        return cipherKey;
    }

    /** A lock's MAC given as the key: its stored key supplies UUID, slot and secret (LockConnector). */
    @Override
    public String getKeyId() {
        return cipherKey;
    }

}
