/*
 * Configures a lock's NFC reader. Several fields may hold "##", which encodeProto treats as unset.
 * The text payload appends the fields as they are after the header, with only readType converted
 * to hex. encodeProto swaps each "##" for a default and parses the values into a TSLSetNFCRequest
 * with a nested community model. Because those swaps write back into the fields, calling
 * encodeProto before buildPayload changes the text.
 */
package com.dorsario.lock.library.command;

import android.util.Log;

import com.dorsario.lock.TSLDeviceSet;
import com.dorsario.lock.TSLPublic;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class SetNfcCardRequest extends BaseRequest {
    private String reserved;

    //读取方式（1byte-两个hex字符）
    private String readType;
    private String nfcType;
    private String delayTime;
    private String floorId;
    private String houseId;
    private String netType;

    private String trailer;

    @Override
    protected String buildPayload() {
        StringBuilder sb = new StringBuilder(64);

        sb.append(getTypePrefix())
                .append(getUUID())
                .append(getSecret())
                .append(reserved)
                .append(getTime())
                .append(getUidIndex())
                .append(getTypeSuffix())
                .append(nfcType)
                .append(formatReadTypeHex())
                .append(delayTime)
                .append(floorId)
                .append(houseId)
                .append(netType)
                .append(trailer)
                .append("00");

        return sb.toString();
    }

    @Override
    protected byte[] encodeProto() {

        // Each field checked from here on must be non-null, since equals is called on it. Floor
        // and house ids are parsed as hex, so "1A" gives 26 and "##" becomes 0.
        if (this.floorId.equals("##")) {
            this.floorId = "0";
        }
        if (this.houseId.equals("##")) {
            this.houseId = "0";
        }
        TSLPublic.TSLCommunityModel tslCommunityModel = TSLPublic.TSLCommunityModel.newBuilder()
                .setFloorId(Integer.parseInt(this.floorId, 16))
                .setHouseId(Integer.parseInt(this.houseId, 16))
                .build();

        // readType is the only value parsed as decimal, which is why its "##" default is "255".
        // delayTime's default "FF" is parsed as hex and also gives 255, which the log line prints.
        if (this.readType.equals("##")) {
            this.readType = "255";
        }
        if (this.nfcType.equals("##")) {
            this.nfcType = "0";
        }
        if (this.delayTime.equals("##")) {
            this.delayTime = "FF";
        }
        if (this.netType.equals("##")) {
            this.netType = "1";
        }
        Log.i("BluetoothGatt", "delayTime=" + Integer.parseInt(this.delayTime, 16));
        TSLDeviceSet.TSLSetNFCRequest tslNFCRequest = TSLDeviceSet.TSLSetNFCRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setReadType(Integer.parseInt(this.readType))
                .setNfcType(Integer.parseInt(this.nfcType, 16))
                .setVillageModel(tslCommunityModel)
                .setTime(Integer.parseInt(this.delayTime, 16))
                .setNetType(Integer.parseInt(this.netType, 16))
                .build();
        return tslNFCRequest.toByteArray();
    }

    /**
     * Renders readType as two hex digits, so "5" becomes "05" and "255" becomes "ff". If readType
     * does not parse as a decimal, as with "##", the raw string is returned unchanged.
     */
    private String formatReadTypeHex() {
        String hex;
        try {
            hex = Integer.toHexString(Integer.valueOf(readType));
            if (hex.length() < 2) {
                for (int i = 0; i < (2 - hex.length()); i++) {
                    hex = "0" + hex;
                }
            }
        } catch (Exception e) {
            hex = readType;
        }
        return hex;
    }

    /**
     * Uses altTimeFormat, unlike most requests here.
     */
    @Override
    protected String getTime() {
        return altTimeFormat.format(new Date());
    }

    protected SetNfcCardRequest() {
        super(null, null);
    }
}
