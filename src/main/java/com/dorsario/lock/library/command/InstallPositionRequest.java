/*
 * Stores where a lock is installed: village, building, floor and house ids plus a phone value. The
 * text payload puts the header fields and uid index first, then the phone and the four ids, each
 * padded to 32 with "#" by its private getter. encodeProto sends the uid index and the four ids,
 * replacing a null or empty id with "". Because the getters pad the fields in place, calling
 * buildPayload before encodeProto makes the protobuf carry the padded strings.
 */
package com.dorsario.lock.library.command;

import android.text.TextUtils;

import com.dorsario.lock.TSLDeviceSet;
import com.dorsario.lock.library.BaseRequest;

import java.util.Date;

public class InstallPositionRequest extends BaseRequest {
    private String phone;
    private String villageId;
    private String buildingId;
    private String floorId;
    private String houseId;
    /**
     * Shadows the inherited uid index. The overridden getter and setter read and write only this
     * field, and both encodings use it.
     */
    private String uidIndex;

    @Override
    protected String buildPayload() {
        StringBuilder sb = new StringBuilder(64 * 3);

        sb.append(getTypePrefix())
                .append(getUUID())
                .append(getSecret())
                .append(getTime())
                .append(getUidIndex())
                .append(getTypeSuffix())
                .append(getPhone())
                .append(getVillageId())
                .append(getBuildingId())
                .append(getFloorId())
                .append(getHouseId());

        return sb.toString();
    }

    @Override
    protected byte[] encodeProto() {
        // Integer.valueOf throws NumberFormatException if the uid index is null or non-numeric.
        TSLDeviceSet.TSLInstallPositionRequest tslInstallPositionRequest = TSLDeviceSet.TSLInstallPositionRequest.newBuilder()
                .setUidIndex(Integer.valueOf(getUidIndex()))
                .setVillageId(TextUtils.isEmpty(villageId) ? "" : villageId)
                .setBuildingId(TextUtils.isEmpty(buildingId) ? "" : buildingId)
                .setFloorId(TextUtils.isEmpty(floorId) ? "" : floorId)
                .setHouseId(TextUtils.isEmpty(houseId) ? "" : houseId)
                .build();
        return tslInstallPositionRequest.toByteArray();
    }


    /**
     * Pads villageId in place. Null or empty becomes 32 "#". A value shorter than 32 characters
     * gets one "#" per missing byte of its default-charset encoding, so "A12" gains 29 and ends at
     * 32 characters, and multibyte text gets fewer. A value of 32 or more characters is returned
     * as it is.
     */
    private String getVillageId() {
        try {
            if (TextUtils.isEmpty(villageId)) {
                villageId = "";
                for (int i = 0; i < 32; i++) {
                    villageId += "#";
                }
            }
            byte[] bytes = villageId.getBytes();
            if (villageId.length() < 32) {
                for (int i = 0; i < (32 - bytes.length); i++) {
                    villageId += "#";
                }
            }

            return villageId;
        } catch (Exception e) {
            return villageId;
        }

    }

    /**
     * Applies the same padding as getVillageId to buildingId and stores the result back in the
     * field.
     */
    private String getBuildingId() {
        try {
            if (TextUtils.isEmpty(buildingId)) {
                buildingId = "";
                for (int i = 0; i < 32; i++) {
                    buildingId += "#";
                }
            }
            byte[] bytes = buildingId.getBytes();
            if (buildingId.length() < 32) {
                for (int i = 0; i < (32 - bytes.length); i++) {
                    buildingId += "#";
                }
            }

            return buildingId;
        } catch (Exception e) {
            return buildingId;
        }

    }

    /**
     * Applies the same padding rule to floorId and mutates the field.
     */
    private String getFloorId() {
        try {
            if (TextUtils.isEmpty(floorId)) {
                floorId = "";
                for (int i = 0; i < 32; i++) {
                    floorId += "#";
                }
            }
            byte[] bytes = floorId.getBytes();
            if (floorId.length() < 32) {
                for (int i = 0; i < (32 - bytes.length); i++) {
                    floorId += "#";
                }
            }

            return floorId;
        } catch (Exception e) {
            return floorId;
        }

    }

    /**
     * Applies the same padding rule to houseId and mutates the field.
     */
    private String getHouseId() {
        try {
            if (TextUtils.isEmpty(houseId)) {
                houseId = "";
                for (int i = 0; i < 32; i++) {
                    houseId += "#";
                }
            }
            byte[] bytes = houseId.getBytes();
            if (houseId.length() < 32) {
                for (int i = 0; i < (32 - bytes.length); i++) {
                    houseId += "#";
                }
            }

            return houseId;
        } catch (Exception e) {
            return houseId;
        }
    }

    @Override
    public String getUidIndex() {
        return uidIndex;
    }

    @Override
    protected String getTime() {
        return timeFormat.format(new Date());
    }


    @Override
    public void setUidIndex(String uidIndex) {
        this.uidIndex = uidIndex;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Passes null for UUID and type and leaves every field unset here.
     */
    protected InstallPositionRequest() {
        super(null, null);
    }
}
