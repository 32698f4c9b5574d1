/*
 * Type "68" request that deletes one NFC card. The constructor turns the card uid into a six-digit
 * decimal string, and both encodings use it. The text payload places it after the time and ends
 * with 36 zeros, while encodeProto parses it back to an int as the delete index.
 */
package com.dorsario.lock.library.command;

import com.dorsario.lock.TSLDeviceSet;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class DeleteNfcRequest extends BaseRequest {
    private String deleteUid;

    public DeleteNfcRequest(String uuid, String uid) {
        super(uuid, "68");
        // The uid is read as hex, so "1A" parses to 26 and becomes "000026". A null or non-hex uid
        // throws NumberFormatException.
        this.deleteUid = String.format("%06d", Integer.parseInt(uid, 16));
    }

    @Override
    protected String buildPayload() {
        StringBuilder sb = new StringBuilder(64);

        sb.append(getTypePrefix())
                .append(getUUID())
                .append(getSecret())
                .append(getTime())
                .append(getDeleteUid())
                .append(getTypeSuffix())
                .append("000000000000000000000000000000000000");

        return sb.toString();
    }

    @Override
    protected byte[] encodeProto() {
        TSLDeviceSet.TSLDeleteOneNFCRequest tslDeleteOneNFCRequest = TSLDeviceSet.TSLDeleteOneNFCRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setDeleteUidIndex(Integer.valueOf(getDeleteUid()))
                .build();
        return tslDeleteOneNFCRequest.toByteArray();
    }

    @Override
    protected String getTime() {
        return timeFormat.format(new Date());
    }


    public String getDeleteUid() {
        return deleteUid;
    }
}
